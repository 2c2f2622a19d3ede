package k6;

public interface StickerIconEvent {
}
