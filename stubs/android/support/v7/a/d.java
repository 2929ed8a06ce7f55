/*
 * Stand-in for android.support.v7.a.d, the obfuscated name under which the app's code sees the
 * support library's AppCompatActivity. It hands on to the real AppCompatActivity of
 * appcompat-v7 28.0.0; a(toolbar) makes the Toolbar the action bar.
 */
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class d extends AppCompatActivity {

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
