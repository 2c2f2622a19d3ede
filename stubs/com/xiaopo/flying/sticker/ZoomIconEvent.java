package com.xiaopo.flying.sticker;

import k6.StickerIconEvent;

public class ZoomIconEvent implements StickerIconEvent {
}
