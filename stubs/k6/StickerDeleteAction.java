package k6;

public class StickerDeleteAction implements StickerIconEvent {
}
