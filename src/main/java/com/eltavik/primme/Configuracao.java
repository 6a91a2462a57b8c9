/*
 * Lets the user enter a client name, authenticates this device with the server by its app id, and
 * stores the returned device settings in shared preferences. A click on the connect button saves
 * the trimmed name as the server address and starts a background download. A static flag, checked
 * and set under the class lock, keeps a second download from starting while one runs. On success
 * it saves the settings, an optional logo file and the configured flag, restarts the sync service
 * and refreshes the screen. A 403 or any other error status deletes the logo and marks the device
 * unconfigured. Messages and the progress dialog go through UI-thread methods because the download
 * runs off that thread.
 */
package com.eltavik.primme;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.domain.Dispositivo;
import com.eltavik.primme.domain.Installation;
import com.eltavik.primme.rest.ApiRest;
import com.eltavik.primme.rest.PontoService;
import com.eltavik.primme.service.SyncService_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit2.Response;

/**
 * Bound to the activity_configuracao layout; the view, preference and REST fields below are null
 * until the subclass fills them in during onCreate.
 */
@EActivity(R.layout.activity_configuracao)
public class Configuracao extends AppCompatActivity {

    static final String TAG = "ConfiguracaoActivity";

    @ViewById(R.id.boxInformacoes)
    LinearLayout boxInformacoes;

    @ViewById(R.id.tvConfigurado)
    TextView tvConfigurado;

    @ViewById(R.id.tvAppId)
    TextView tvAppId;

    @ViewById
    CheckBox ckbEnviarLocalizacao, ckbEnviarFoto;

    @ViewById
    EditText edtTenant;

    @ViewById
    TextView txtDepartamento, txtEmpresa;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @Pref
    IPrefs_ myPrefs;

    @Bean
    ApiRest apiRest;

    /**
     * Static, so it is shared by every instance of this screen in the process. It is true while a
     * download runs, and it is cleared by onCreate, atualizarConfiguracao, the early returns and
     * the finally block of downloadConfiguracao.
     */
    private static volatile boolean BAIXANDO_CONFIGURACAO;

    /**
     * Replaced by each showProgressDialog call, which runs later on the UI thread, so it can still
     * be null or hold the previous dialog when the download starts.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the flag is static, a value left set by an earlier instance of this screen would
        // otherwise block every download here.
        BAIXANDO_CONFIGURACAO = false;
    }

    /**
     * Copies the stored preferences into the views and sets up the toolbar. It runs after views
     * are bound and again after each download outcome, so it also clears the download flag.
     */
    @UiThread
    void atualizarConfiguracao() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces an empty stored app id with the installation id, so the screen and the request
        // have an id to show and send.
        if (myPrefs.app_id().get().isEmpty()) {
            myPrefs.app_id().put(Installation.id(this.getBaseContext()));
        }

        // The box with department and company is shown only after a successful download; INVISIBLE
        // keeps its space in the layout instead of collapsing it.
        if (myPrefs.configurado().get()) {
            boxInformacoes.setVisibility(View.VISIBLE);
            tvConfigurado.setText("Configurado");
        } else {
            boxInformacoes.setVisibility(View.INVISIBLE);
            tvConfigurado.setText("Não configurado");
        }

        tvAppId.setText(myPrefs.app_id().get());
        // The stored server address is shown reduced to its client part, the same form btnConectar
        // stores.
        edtTenant.setText(DnsUtil.pegarSomenteTenant(myPrefs.endereco_servidor().get()));
        ckbEnviarFoto.setChecked(myPrefs.enviar_foto().get());
        ckbEnviarLocalizacao.setChecked(myPrefs.enviar_localizacao().get());

        txtDepartamento.setText(myPrefs.departamento().get());
        txtEmpresa.setText(myPrefs.empresa().get());
        BAIXANDO_CONFIGURACAO = false;
    }

    /**
     * Stores what the user typed, reduced to the client part, as the server address before
     * downloading. An empty entry is passed on as null and is rejected only afterwards, by
     * downloadConfiguracao.
     */
    @Click(R.id.btnConectar)
    void btnConectar() {
        String apelido = edtTenant.getText().toString().trim();
        myPrefs.endereco_servidor().put(DnsUtil.pegarSomenteTenant(apelido));
        downloadConfiguracao();
    }

    /**
     * Runs on a background thread because the blocking execute() call below is not allowed on the
     * UI thread.
     */
    @Background
    void downloadConfiguracao() {
        // The check and the set happen together under the class lock, so two quick clicks start
        // only one download; the second caller returns without any message.
        synchronized (Configuracao.class) {
            if (BAIXANDO_CONFIGURACAO)
                return;

            BAIXANDO_CONFIGURACAO = true;
        }

        // Validar entradas
        if (edtTenant.getText().toString().trim().isEmpty()) {
            exibirMensagem("É necessário preencher o cliente");
            // These early returns come before the try, so the finally block does not run and the
            // flag has to be cleared here, or every later click would be ignored.
            BAIXANDO_CONFIGURACAO = false;
            return;
        }

        // Only checks that the system reports an active network; an unreachable server shows up as
        // one of the exceptions caught below.
        if (!isNetworkConnected()) {
            exibirMensagem("É necessário conexão com a internet");
            BAIXANDO_CONFIGURACAO = false;
            return;
        }

        try {
            // Posted to the UI thread, so the dialog may appear only after the request has
            // started.
            showProgressDialog("Efetuando o download das configurações.");
            PontoService service = apiRest.getRetrofit().create(PontoService.class);

            // The app id is the entire request body, typed as multipart form data.
            RequestBody reqBody = RequestBody.create(MediaType.parse("multipart/form-data"), myPrefs.app_id().get());

            // Blocks this thread until a response arrives or an IOException is thrown.
            Response<Dispositivo> response = service.auth(reqBody).execute();

            if (response != null) {
                if (response.isSuccessful()) {
                    Dispositivo dispositivo = response.body();
                    myPrefs.enviar_foto().put(dispositivo.isEnvia_foto());
                    myPrefs.enviar_localizacao().put(dispositivo.isEnvia_localizacao());
                    myPrefs.departamento().put(dispositivo.getDepartamento());
                    myPrefs.empresa().put(dispositivo.getEmpresa());
                    // Overwrites the app id with the installation id, even if a different value
                    // was stored before.
                    myPrefs.app_id().put(Installation.id(this.getBaseContext()));
                    // A non-empty logo URL is downloaded and saved as a file. Otherwise the stored
                    // path becomes an empty string, which invalidarConfiguracao treats as no logo.
                    if (dispositivo.getLogo() != null && !dispositivo.getLogo().isEmpty()) {
                        downloadLogoMarca(dispositivo.getLogo());
                    } else {
                        myPrefs.logo().put("");
                    }
                    // Set even if the logo failed, because downloadLogoMarca catches its own
                    // exceptions and returns normally.
                    myPrefs.configurado().put(true);
                    exibirMensagem("Configurações efetuadas com sucesso.");
                    // Restarts the sync service by stopping it first and then starting it again.
                    SyncService_.intent(getApplication()).stop();
                    SyncService_.intent(getApplication()).start();
                    atualizarConfiguracao();
                } else if (response.code() == 403) {
                    exibirMensagem("Acesso negado. Code: " + response.code());
                    progressDialog.dismiss();
                    invalidarConfiguracao();
                } else {
                    exibirMensagem("Dispositivo não encontrado. Detalhe: " + response.message() + " code: " + response.code());
                    progressDialog.dismiss();
                    invalidarConfiguracao();
                }
            } else {
                progressDialog.dismiss();
                exibirMensagem("Não foi possível efetuar o download dos dados do dispositivo.");
            }
        } catch (ConnectException e) {
            exibirMensagem("Falha ao tentar conectar com o servidor. " + e.getMessage());
            Log.e(TAG, e.getMessage());
        } catch (UnknownHostException e) {
            exibirMensagem("Não foi possível resolver o host");
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            exibirMensagem("Erro: " + e.getMessage());
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            exibirMensagem("Não foi possível efetuar o download dos dados do dispositivo. " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path through the try, including exceptions, so a failed download never
            // leaves the flag set.
            progressDialog.dismiss();
            BAIXANDO_CONFIGURACAO = false;
        }
    }

    /**
     * Called on the download thread. It fetches the image at the given URL through the same REST
     * client, decodes it and passes the bitmap to createLogoImageFile. Errors are reported and
     * swallowed, so the caller goes on to mark the device configured.
     */
    void downloadLogoMarca(String logoUrl) {
        try {

            PontoService service = apiRest.getRetrofit().create(PontoService.class);

            Response<ResponseBody> response = service.getLogo(logoUrl).execute();
            InputStream inputStream = response.body().byteStream();
            // decodeStream returns null for data it cannot decode, and createLogoImageFile then
            // saves nothing.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            createLogoImageFile(bitmap);

        } catch (ConnectException e) {
            exibirMensagem("Falha ao tentar conectar com o servidor. " + e.getMessage());
            Log.e(TAG, e.getMessage());
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            exibirMensagem("Erro: " + e.getMessage());
            Log.e(TAG, e.getMessage());
            progressDialog.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Always writes to the app's internal files directory as logo.png, replacing any earlier file.
     * The path is stored before the write, and the method returns false if the write fails. A logo
     * that could not be decoded (null) changes nothing and returns false.
     */
    public boolean createLogoImageFile(Bitmap bm) {
        if (bm == null)
            return false;

        String caminhoLogo = getFilesDir().getPath() + File.separator + "logo.png";

        File filelogo = new File(caminhoLogo);

        myPrefs.logo().put(caminhoLogo);

        try {
            FileOutputStream fos = new FileOutputStream(filelogo);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException ioe) {
            // This method is reached from the background download thread, so the toast is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "There was a problem saving the createLogoImageFile...", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    }

    /**
     * Dismisses any earlier dialog first so only one is on screen. It is not cancelable, so the
     * user cannot dismiss it while the download runs.
     */
    @UiThread
    void showProgressDialog(String mensagem) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Aguarde");
        progressDialog.setMessage(mensagem);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void closeProgressDialog() {
        // The null check covers calls made before any dialog was created.
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * Needs the content_configuracao view in the current layout. It runs on the UI thread because
     * its callers include the background download.
     */
    @UiThread
    void exibirMensagem(String msg) {
        Snackbar.make(this.findViewById(R.id.content_configuracao), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected; its connection state is not checked.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Deletes the logo file and its preference, clears the configured flag, and refreshes the
     * screen, which hides the detail box. Department, company and the send options stay stored.
     */
    void invalidarConfiguracao() {
        String caminhoLogo = myPrefs.logo().get();
        if (!caminhoLogo.isEmpty()) {
            File logo = new File(caminhoLogo);
            if (logo.exists())
                logo.delete();
            myPrefs.logo().remove();
        }
        myPrefs.configurado().put(false);

        atualizarConfiguracao();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
