package com.jallavo.screendraw.screenshot2;

import android.app.Activity;

public class Screenshot2VirtualActivity extends Activity {
}
