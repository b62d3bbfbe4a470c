// Stand-in for the Aliyun short-video editor's cover picker (a renderer): it takes the video's first frame as the cover.
package com.aliyun.svideo.editor.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

/** Reads extra "vidseo_path" and answers RESULT_OK with extra "thumbnail" (a JPEG path), or RESULT_CANCELED. */
public class CoverEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getIntent().getStringExtra("vidseo_path"));
            Bitmap frame = retriever.getFrameAtTime(0);
            File cover = new File(getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("thumbnail", cover.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        finish();
    }
}
