package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo (request code 2) or picks one from the album (request code 1), then crops it to a
 * square through the system crop action; the activity's onActivityResult drives the steps.
 */
public class CropPhotoHelper {
    private final Activity activity;
    private File cameraImgFile;
    private String cropImgPath;

    public CropPhotoHelper(Activity activity) {
        this.activity = activity;
    }

    /** Camera (result code 2, the photo in getCameraImgFile()) or album (result code 1, uri in data). */
    public void openCameraOrPhoto(boolean isOpenCamera) {
        if (isOpenCamera) {
            cameraImgFile = FileUtil.creatCameraFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(activity, cameraImgFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 1);
        }
    }

    /** Crops the image to 300x300; the result lands in getCropImgPath(). */
    public void cropByUri(Uri uri, int requestCode) {
        File cropFile = new File(FileUtil.creatBaseFile(), "crop_" + System.currentTimeMillis() + ".jpg");
        cropImgPath = cropFile.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(activity, cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Keeps both files in the activity's saved state, so that a result after its recreation finds them. */
    public void saveState(Bundle outState) {
        FileUtil.saveFileState(outState, "cameraImgFile", cameraImgFile);
        outState.putString("cropImgPath", cropImgPath);
    }

    public void restoreState(Bundle savedInstanceState) {
        cameraImgFile = FileUtil.restoreFileState(savedInstanceState, "cameraImgFile");
        cropImgPath = savedInstanceState.getString("cropImgPath");
    }

    public File getCameraImgFile() {
        return cameraImgFile;
    }

    public String getCropImgPath() {
        return cropImgPath;
    }
}
