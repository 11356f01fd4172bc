/*
 * Lets the user replace a room's background image, either by taking a photo or by picking an
 * existing image, then hands it to CutPicActivity for cropping into a file named after the room.
 * onCreate reads the "name" extra and calls mkdir, which prepares the folder and files and sets
 * inUri and outUri. A camera result uses the temp file URI, while a picked image replaces inUri
 * with the returned URI. After a successful crop it stores name under the key name+"_bg" in the
 * "CONFIG" preferences and finishes with RESULT_OK.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.io.File;
import java.io.IOException;

public class LivingRoomImageResetActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes that tell apart the three results handled in onActivityResult.
     */
    public static  final int TAKE_CAMERA = 0x01;
    public static  final int CROP_PHOTO = 0x02;
    public static  final int TAKE_RESET_IMAGE = 0x03;
    private String path;
    private Uri inUri;
    private Uri outUri;
    private int width;
    private int height;
    private String name;
    private SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GLog.i("","LivingRoomImageResetActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.living_room_image_reset_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);



        path = Environment.getExternalStorageDirectory().getPath()+"/iSmartAndroid/image/";
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        name = getIntent().getStringExtra("name");
        spf = getSharedPreferences("CONFIG", MODE_PRIVATE);

        ImageView camera_btn = (ImageView) findViewById(R.id.img_camera);
        ImageView image_btn = (ImageView) findViewById(R.id.img_photo);
        Button cancle = (Button) findViewById(R.id.btn_cancle);

        camera_btn.setOnClickListener(this);
        image_btn.setOnClickListener(this);
        cancle.setOnClickListener(this);
        GLog.i("","path:"+path);
        // Must run before any button is used, because it sets outUri, which startImgResize passes
        // on to the cropper.
        mkdir(path,name);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_camera:
                inUri = Uri.fromFile(new File(path + "temp_camera.jpg"));
                startCamera(inUri);
                break;

            case R.id.btn_cancle:
                // Result code 11 tells the caller the user cancelled. The later
                // overridePendingTransition(0, 0) replaces the exit animation set in finish().
                setResult(11);
                this.finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.img_photo:
                selectImg();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to temp_camera.jpg, whose URI is already in inUri.
                    startImgResize();
                }
                break;
            case TAKE_RESET_IMAGE:
                if (resultCode == RESULT_OK) {
                    // A gallery result supplies the URI of the chosen image, which becomes the
                    // crop input.
                    inUri = data.getData();
                    startImgResize();
                }


                break;
            case CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    SharedPreferences.Editor edit = spf.edit();
                    // Example: a room named Kitchen stores the value Kitchen under the key
                    // Kitchen_bg.
                    edit.putString(name+"_bg",name);
                    edit.commit();
                    finish();
                }

                break;
            default:
                break;
        }
    }

    public void selectImg() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, TAKE_RESET_IMAGE);
    }

    /**
     * The cropping activity reads from inUri and writes to outUri.
     */
    private void startImgResize() {
        Intent intent = new Intent();
          intent.setClass(LivingRoomImageResetActivity.this,CutPicActivity.class);
        intent.putExtra("inUri", inUri);
        intent.putExtra("outUri", outUri);
        startActivityForResult(intent, CROP_PHOTO);
    }

    private void startCamera(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, TAKE_CAMERA);
    }

    /**
     * Builds path + temp_camera.jpg and path + name + .jpg and stores their URIs. When the folder
     * is missing it creates it along with a .nomedia entry, made here as a directory. The target
     * file is created empty if absent. Returns false if folder creation fails or the temp file
     * already exists, and true only when the temp file is newly created.
     */
    private boolean mkdir(String path, String name) {
        File tempFile = new File(path + "temp_camera.jpg");
        File file = new File(path + name + ".jpg");
        outUri = Uri.fromFile(file);
        inUri = Uri.fromFile(tempFile);
        if (!tempFile.getParentFile().exists()) {

            if (tempFile.getParentFile().mkdirs()) {
                File fd = new File(path + ".nomedia");
                if (!fd.exists()) {
                    fd.mkdir();
                }
            } else {
                return false;
            }
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (IOException e) {

            e.printStackTrace();
        }


        if (tempFile.exists()) {
            return false;
        } else {
            try {
                if (tempFile.createNewFile()) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        GLog.i("","onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish slides out with living_translate_out unless a later override replaces it.
        overridePendingTransition(0, R.anim.living_translate_out);

    }
}
