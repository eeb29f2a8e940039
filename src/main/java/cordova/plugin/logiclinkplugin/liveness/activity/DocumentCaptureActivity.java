package cordova.plugin.logiclinkplugin.liveness.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cordova.plugin.logiclinkplugin.liveness.fragment.CroppedDocumentCaptureFragment;

/**
 * Hosts CroppedDocumentCaptureFragment, which answers 2 with the cropped photo's Uri, or 1 when
 * the capture is cancelled.
 */
public class DocumentCaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CroppedDocumentCaptureFragment())
                    .commit();
        }
    }
}
