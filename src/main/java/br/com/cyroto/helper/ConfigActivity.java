/*
 * Settings screen that loads the stored UserData into editable fields, lets the user change the
 * photo and password, and saves the profile to the server. The fields start locked and the
 * "editar" menu item unlocks them, but name and email stay locked for Facebook accounts, which
 * also hide the password area. A camera shot or gallery pick stores a file URI in path; salvar
 * decodes that file, turns it into base64 through ImageUtil and hands it to getdata, which posts
 * the form through ApiManager.config. On success the returned user replaces the stored one and the
 * screen closes.
 */
package br.com.cyroto.helper;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.helper.dao.LocalDbImplement;
import br.com.cyroto.helper.extras.Camera;
import br.com.cyroto.helper.extras.ImageUtil;
import br.com.cyroto.helper.extras.SuperBrazilianTelephoneMask;
import br.com.cyroto.helper.model.UserData;
import br.com.cyroto.helper.model.request.BaseRequest;
import br.com.cyroto.helper.model.request.SettingsRequest;
import br.com.cyroto.helper.retrofit.ApiManager;
import br.com.cyroto.helper.retrofit.CustomCallback;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText editNome, editEmail, editCel, editTel;
    EditText editSenha1, editSenha2;
    Button btnSalvar;
    Camera camera;
    ImageView imageFoto;
    private LinearLayout linear2;
    private LinearLayout linear1;
    private RelativeLayout layoutmain;
    private Switch notification;
    private RelativeLayout relativeSenha;
    private ScrollView scrollView;
    ApiManager apiManager;
    /**
     * Captured from the stored user in onCreate and copied back onto the user returned after
     * saving.
     */
    boolean isFacebook;


    private TextView textView17;
    private RelativeLayout relativeLayout3;
    private ImageView imageView17;
    private TextView textView19;
    private Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        linear2 = (LinearLayout) findViewById(R.id.linear2);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        layoutmain = (RelativeLayout) findViewById(R.id.layoutmain);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
        notification = (Switch) findViewById(R.id.notification);
        relativeSenha = (RelativeLayout) findViewById(R.id.relativeSenha);
        imageView17 = (ImageView) findViewById(R.id.imageView17);
        textView19 = (TextView) findViewById(R.id.textView19);
        textView17 = (TextView) findViewById(R.id.textView17);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        editNome = (EditText)findViewById(R.id.editNome);
        editEmail = (EditText)findViewById(R.id.editEmail);
        editCel = (EditText)findViewById(R.id.editCel);
        editTel = (EditText)findViewById(R.id.editTel);
        imageFoto = (ImageView)findViewById(R.id.imageView4);


        notification.setVisibility(View.INVISIBLE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Configurações");
            toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));

            toolbar.setNavigationIcon(R.drawable.ic_back);

            setSupportActionBar(toolbar);
        }

        editCel.addTextChangedListener(new SuperBrazilianTelephoneMask(editCel));
        editTel.addTextChangedListener(new SuperBrazilianTelephoneMask(editTel));
        // Precondition: a default UserData is stored. It must be read here before
        // setEnableComponents and the menu handler use it.
        usuario = new LocalDbImplement<UserData>(this).getDefault(UserData.class);
        editCel.setText(usuario.getCellphone());
        editTel.setText(usuario.getFone());
        editNome.setText(usuario.getName());
        editEmail.setText(usuario.getEmail());
        notification.setChecked(usuario.getIsNotification());
        Picasso.with(this).invalidate(usuario.getPathUser());
        Picasso.with(this).load(usuario.getPathUser()).fit().centerCrop().placeholder(R.drawable.ic_account_circle_yellow).into(imageFoto);
        isFacebook = usuario.isFacebook();

        // Facebook accounts lose the password entry and the two layout rows; setEnableComponents
        // also keeps their name and email locked.
        if (usuario.isFacebook()){
            relativeSenha.setVisibility(View.INVISIBLE);
            linear1.setVisibility(View.INVISIBLE);
            linear2.setVisibility(View.INVISIBLE);
        }

        // All four fields start disabled until the "editar" menu item enables them.
        setEnableComponents(false);
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });

        relativeSenha.setOnClickListener(new View.OnClickListener() {
            private TextView textView20;
            private EditText editAtual;
            private EditText editNova;
            private EditText editConfirm;
            private TextView btnSalvar;

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(ConfigActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_senhas);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                btnSalvar = (TextView) dialog.findViewById(R.id.btnSalvar);
                editConfirm = (EditText) dialog.findViewById(R.id.editConfirm);
                editNova = (EditText) dialog.findViewById(R.id.editNova);
                editAtual = (EditText) dialog.findViewById(R.id.editAtual);
                textView20 = (TextView) dialog.findViewById(R.id.textView20);

                dialog.show();

                btnSalvar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // All three password boxes must be non-empty, and the new one must equal
                        // its confirmation, before alterarsenha runs. Any other case just closes
                        // the dialog with no message.
                        if (editNova.getText().length() > 0 && editConfirm.getText().length() > 0 && editAtual.getText().length() > 0){

                                if (editNova.getText().toString().equals(editConfirm.getText().toString())){
                                    alterarsenha(editNova.getText().toString(),editConfirm.getText().toString(), editAtual.getText().toString() );
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                }

                            } else {
                            dialog.dismiss();
                        }

                    }
                });

            }
        });

        // Created once per activity instance, so a previous camera image can still be deleted
        // before each new shot.
        if (camera == null) {
            camera = new Camera(this);
        }
        if (path.length() > 0){
            try  {
                Uri uri = Uri.parse(path);
                imageFoto.setImageURI(uri);
            } catch (Exception e){}
        }

        imageFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheetImagemCamera();
            }
        });
        apiManager = new ApiManager(this);
    }

    /**
     * Passing false locks all four fields. Passing true unlocks the two phone fields always, and
     * name and email only when the account is not from Facebook.
     */
    public void setEnableComponents(boolean situation){
        if (situation){
            if (!usuario.isFacebook()) {
                editEmail.setEnabled(situation);
                editNome.setEnabled(situation);
            }
        } else {
            editEmail.setEnabled(situation);
            editNome.setEnabled(situation);
        }
        editCel.setEnabled(situation);
        editTel.setEnabled(situation);

    }

    UserData usuario;
    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both checks run in turn and the item is still passed to the superclass.
        if (id == android.R.id.home){
            onBackPressed();
        }

        if (id == R.id.editar){

            setEnableComponents(true);
        }

        return super.onOptionsItemSelected(item);
    }

    public void openBottomSheetImagemCamera() {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_camera, null);
        TextView txtGaleria = (TextView) view.findViewById(R.id.txt_galeria);
        TextView txtcamera = (TextView) view.findViewById(R.id.txt_camera);
        final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        txtGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchGetPictureIntent();
                mBottomSheetDialog.dismiss();
            }
        });

        txtcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous capture is deleted first, then the next one is written as a JPEG
                // under "pics" with a time-based name, at compression 75 and height 500.
                camera.deleteImage();
                camera.builder().
                        setDirectory("pics")
                        .setName("helper_" + System.currentTimeMillis())
                        .setImageFormat("jpeg")
                        .setCompression(75)
                        .setImageHeight(500);
                camera.takePicture();
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Request code 888 is what onActivityResult uses to recognise the gallery result.
     */
    private void dispatchGetPictureIntent() {
        Intent pictureIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pictureIntent, 888);
    }
    /**
     * File URI string of the latest chosen photo; empty means no new photo, and salvar then sends
     * none.
     */
    String path = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: photo taken with the camera, 888: image picked from the gallery
        if (requestCode == 1) {
            Bitmap image = camera.getCameraBitmap();

            // Here the presence of a bitmap, not resultCode, decides whether path is updated.
            if (image != null) {
                Uri uri = new Uri.Builder().scheme("file").path(camera.getCameraBitmapPath()).build();
                path = uri.toString();
                imageFoto.setImageURI(uri);

            }
        } else if (requestCode == 888 && resultCode == RESULT_OK &&
                null != data) {
            Uri selectedImage = data.getData();
            Log.e("onActivityResult",selectedImage.toString());
            // Asks the MediaStore for the DATA column of the picked item to get a file path, which
            // is then wrapped in a file URI like the camera case.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Uri uri = new Uri.Builder().scheme("file").path(picturePath).build();
            path = uri.toString();
            imageFoto.setImageURI(uri);



        }
    }

    /**
     * Sends the client id and the three password strings; the callback reports the outcome as a
     * Toast.
     */
    public void alterarsenha (String senha, String confirma, String atual) {
            apiManager.alterarSenha(new CustomCallback<BaseRequest>(this, layoutmain, new CustomCallback.OnResponse<BaseRequest>() {
                @Override
                public void onResponse(BaseRequest response) {
                    if (response.isSuccess()) {
                        Toast.makeText(ConfigActivity.this, "Senha alterada com sucesso!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A failed reply with an empty message shows nothing.
                        if (response.getMessage().length() > 0) {
                            Toast.makeText(ConfigActivity.this, response.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(ConfigActivity.this,t.getMessage(), Toast.LENGTH_LONG).show();

                }

                @Override
                public void onRetry(Throwable t) {
                    // Retry
                    alterarsenha(senha, confirma, atual);
                }
            }), usuario.getClienteId().toString(), senha, confirma, atual);
    }


    /**
     * Decodes the photo at path, if any, and passes its base64 to getdata, or an empty string when
     * there is no photo. Any exception, including a bitmap that fails to decode, shows a generic
     * Toast and nothing is sent.
     */
    public void salvar(){
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            // Both passes decode the same path, so a set path yields two bitmaps, and later only
            // the first base64 string is used.
            for (int i = 0; i < 2; i++) {
                if (path != null) {
                    if (path.length() > 0) {
                        ExifInterface exif = new ExifInterface(Uri.parse(path).getPath());

                        // Images wider than 2000 pixels are sampled by 4, others by 2, e.g. a
                        // 4000x3000 file decodes to 1000x750.
                        int inSampleSize = 2;
                        if (exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.ORIENTATION_NORMAL) > 2000) {
                            inSampleSize = 4;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // RGB_565 takes two bytes per pixel instead of four, halving the memory of
                        // each decoded bitmap.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;
                        options.inSampleSize = inSampleSize;

                        Uri uri = Uri.parse(path);
                        File file = new File(uri.getPath());

                        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        if (bm == null) {
                            throw new Exception("erro do bitmap");
                        }
                        bitmaps.add(bm);
                    }
                }
            }

            // The conversion reports back through a callback, so getdata runs when the base64 list
            // is ready and not right after this call.
            if (bitmaps.size() > 0) {
                ImageUtil
                        .getBase64FromBitmap(this, bitmaps, new ImageUtil.ProcessBase64() {
                            @Override
                            public void onProcessBase64(List<String> base64) {
                                getdata(base64.get(0));
                            }
                        });
            } else {
                getdata("");
            }
        }catch (Exception e){
            Toast.makeText(this, "Ocorru um erro", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the form from the current field values and posts it for the stored client id.
     */
    public void getdata(String base64){
        Map<String, String> param = new HashMap<>();
        param.put("name", editNome.getText().toString());
        param.put("fone", editTel.getText().toString());
        param.put("cellphone", editCel.getText().toString());
        param.put("email", editEmail.getText().toString());
        // Without a new photo the "path" key is left out of the map entirely.
        if (!base64.equalsIgnoreCase("")) {
            param.put("path", base64);
        }
        apiManager.config(new CustomCallback<SettingsRequest>(this, layoutmain, new CustomCallback.OnResponse<SettingsRequest>() {
            @Override
            public void onResponse(SettingsRequest response) {
                if (response.isSuccess()) {
                    // The user returned by the server becomes the current one, with the Facebook
                    // flag read in onCreate put back on it.
                    usuario = response.getUserData();
                    usuario.setFacebook(isFacebook);
                    // Clearing before saving leaves a single stored UserData, which getDefault
                    // then returns on the next visit.
                    new LocalDbImplement<UserData>(ConfigActivity.this).clearObject(UserData.class);
                    new LocalDbImplement<UserData>(ConfigActivity.this).save(usuario);
                    Toast.makeText(ConfigActivity.this, "Dados alterados com sucesso!", Toast.LENGTH_SHORT).show();

                    ConfigActivity.this.finish();
                } else {
                    Toast.makeText(ConfigActivity.this, "Erro ao atualizar dados!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // A failure is only logged; the screen stays open with the edits in place.
                Log.e("Exception", String.valueOf(t.getMessage()));


            }

            @Override
            public void onRetry(Throwable t) {
                // Retry
                getdata(base64);
            }
        }), String.valueOf(usuario.getClienteId()), param);
    }


}
