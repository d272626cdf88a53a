/*
 * Activity that only inflates the activity_main layout and adds no behavior of its own.
 */
package cyriro.com.tr.audi.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cyriro.com.tr.audiinttranet.R;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
