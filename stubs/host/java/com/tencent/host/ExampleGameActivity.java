package com.tencent.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.tvgameaddin.TvGameAddin;

/**
 * Stand-in for the game that embeds the add-in: a view with two text fields, and the add-in
 * calls a game makes.
 */
public class ExampleGameActivity extends Activity {
    public static final int FIELD_NAME = 1;
    public static final int FIELD_CODE = 2;

    public LinearLayout gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new LinearLayout(this);
        gameView.setOrientation(LinearLayout.VERTICAL);
        for (int id : new int[] {FIELD_NAME, FIELD_CODE}) {
            EditText field = new EditText(this);
            field.setId(id);
            gameView.addView(field);
        }
        setContentView(gameView);
        TvGameAddin.getInstance().initialize(gameView, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TvGameAddin.getInstance().deliverIntent(intent);
    }

    @Override
    protected void onDestroy() {
        TvGameAddin.getInstance().quit();
        super.onDestroy();
    }
}
