// Stand-in for the payment page (billing through Yandex), which can't be reached here. It answers
// unpaid: it finishes at once with RESULT_CANCELED and no data.
package com.raldelix.appplayer.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class PayActivityYandex extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
