// Stand-in for appcompat-v7's AppCompatActivity, which no registry reached here serves:
// it hands on to support-v4's FragmentActivity, which gives the support fragment manager.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
