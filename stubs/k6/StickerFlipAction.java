package k6;

public class StickerFlipAction implements StickerIconEvent {
}
