/*
 * Drives the launcher activity's configuration screen from start to finish under Robolectric,
 * against the local server that ServidorSipe starts. abrir fixes the device's ANDROID_ID before
 * the activity is built, so the test controls the id the screen shows. conectar types a tenant and
 * clicks connect. aguardar then runs the main looper until the screen shows the outcome, since the
 * result reaches the views only through work posted to that looper. One test covers a successful
 * setup; the other covers a blank tenant and a device the server denies.
 */
package com.eltavik.primme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.service.SyncService_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.eltavik.primme.ServidorSipe.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTest {

    @BeforeClass
    public static void servidor() throws Exception {
        // iniciar returns at once after its first call in the JVM, so test classes share one
        // server process; it also sets sipe.url before any activity is built.
        ServidorSipe.iniciar();
    }

    /** Starts the launcher activity that the manifest names, on a device with this ANDROID_ID. */
    static Activity abrir(String androidId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The id must be written before the activity is built, because the screen reads it on
        // startup and the first test expects it in tvAppId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the package's launch intent instead of being named, so the test
        // follows whatever activity the manifest marks as launcher.
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible; idle()
        // then runs what was posted to the main looper during startup.
        Activity activity = Robolectric.buildActivity(classe, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void conectar(Activity activity, String tenant) {
        ((TextView) activity.findViewById(R.id.edtTenant)).setText(tenant);
        // The click's result is not awaited here; callers poll with aguardar.
        activity.findViewById(R.id.btnConectar).performClick();
    }

    /** Whether a view under the window shows this text, as the Snackbar's does. */
    private static boolean mostra(View view, String texto) {
        // startsWith lets a shorter expected text match a longer message, and the search goes
        // depth-first through every ViewGroup; any other kind of leaf gives false.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(texto))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (mostra(((ViewGroup) view).getChildAt(i), texto))
                    return true;
        return false;
    }

    @Test
    public void configuraODispositivo() throws Exception {
        Activity activity = abrir("a1b2c3d4e5f60718");
        // Before connecting, the screen shows the unconfigured state, the placeholder company and
        // location sending unchecked.
        assertEquals("Não configurado", texto(activity, R.id.tvConfigurado));
        assertEquals("a1b2c3d4e5f60718", texto(activity, R.id.tvAppId));
        assertEquals("SIPE", texto(activity, R.id.txtEmpresa));
        assertFalse(((CheckBox) activity.findViewById(R.id.ckbEnviarLocalizacao)).isChecked());

        conectar(activity, "acme");
        // The condition joins the status label and the Snackbar text, so the test goes on only
        // once both are on screen.
        aguardar(() -> texto(activity, R.id.tvConfigurado).equals("Configurado")
                && mostra(activity.getWindow().getDecorView(), "Configurações efetuadas com sucesso."));

        assertEquals("Acme Indústria", texto(activity, R.id.txtEmpresa));
        assertEquals("Expedição", texto(activity, R.id.txtDepartamento));
        assertTrue(((CheckBox) activity.findViewById(R.id.ckbEnviarFoto)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.ckbEnviarLocalizacao)).isChecked());
        IPrefs_ prefs = new IPrefs_(activity);
        // The tenant is stored exactly as typed, and the logo is downloaded into the files
        // directory, with its path kept in the logo preference; a length above zero shows bytes
        // were written.
        assertEquals("acme", prefs.endereco_servidor().get());
        File logo = new File(activity.getFilesDir(), "logo.png");
        assertEquals(logo.getPath(), prefs.logo().get());
        assertTrue(logo.length() > 0);
        Application app = activity.getApplication();
        // Successful configuration stops and then starts SyncService_; the shadow keeps stopped
        // and started services in separate queues, so the order between them is not asserted.
        assertEquals(SyncService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SyncService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clienteVazioEAcessoNegado() throws Exception {
        // A device id for which the server answers 403, so the second connection is denied.
        Activity activity = abrir("0000000000000bad");
        IPrefs_ prefs = new IPrefs_(activity);
        File logo = new File(activity.getFilesDir(), "logo.png");
        // Seeds a configured state with an existing logo file, so the test can see what each
        // outcome leaves in place or clears.
        assertTrue(logo.createNewFile());
        prefs.logo().put(logo.getPath());
        prefs.configurado().put(true);

        // A tenant of only a space is rejected with a message, and the saved configuration and
        // logo stay as they were.
        conectar(activity, " ");
        aguardar(() -> mostra(activity.getWindow().getDecorView(), "É necessário preencher o cliente"));
        assertTrue(prefs.configurado().get());
        assertTrue(logo.exists());

        conectar(activity, "acme");
        // A 403 clears the configuration: the configurado flag becomes false, the logo file is
        // deleted and its preference becomes an empty string.
        aguardar(() -> mostra(activity.getWindow().getDecorView(), "Acesso negado. Code: 403")
                && texto(activity, R.id.tvConfigurado).equals("Não configurado"));
        assertFalse(prefs.configurado().get());
        assertFalse(logo.exists());
        assertEquals("", prefs.logo().get());
    }
}
