/*
 * Starts SelectImageActivity as soon as it is created and finishes, so back from there does not
 * return to this screen, which sets no layout.
 */
package sj.fastimageresizer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, SelectImageActivity.class));
        finish();
    }
}
