/*
 * Runs SyncService_ under Robolectric against the local server, with preferences as a configured
 * device leaves them, and checks what becomes of stored pontos. Accepted pontos are deleted along
 * with their photos. A refused ponto stays stored and raises notification 1, and a device that is
 * not configured still gets START_STICKY. guardar stores a colaborador and a ponto with a 3-byte
 * photo. iniciar builds the service and calls onStartCommand itself, and the controller it keeps
 * is destroyed after each test.
 */
package com.eltavik.primme.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.eltavik.primme.ServidorSipe;
import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.domain.Colaborador;
import com.eltavik.primme.domain.Ponto;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static com.eltavik.primme.ServidorSipe.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private Application app;
    private IPrefs_ prefs;
    private ServiceController<SyncService_> servico;

    @BeforeClass
    public static void servidor() throws Exception {
        ServidorSipe.iniciar();
    }

    /** The device as the configuration job leaves it. */
    @Before
    public void configurar() {
        app = RuntimeEnvironment.getApplication();
        prefs = new IPrefs_(app);
        prefs.endereco_servidor().put("acme");
        prefs.app_id().put("a1b2c3d4e5f60718");
        // Location sending is on, so the first test can expect the coordinates in the server's
        // output.
        prefs.enviar_localizacao().put(true);
        prefs.configurado().put(true);
    }

    /** The timer state is static, so each test stops the service. */
    @After
    public void parar() {
        // servico is set only by iniciar, so a test that never starts the service skips destroy.
        if (servico != null)
            servico.destroy();
    }

    private Ponto guardar(int matricula) throws Exception {
        // The colaborador is saved before the ponto so the link can be stored.
        Colaborador colaborador = new Gson().fromJson("{\"matricula\":" + matricula + ",\"nome\":\"Nome\",\"cpf\":\"000\"}", Colaborador.class);
        colaborador.save();
        File foto = new File(app.getFilesDir(), "foto" + matricula + ".jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // Three bytes, so the server's line reads "foto=3 bytes".
            out.write(new byte[]{1, 2, 3});
        }
        Ponto ponto = new Ponto();
        ponto.setColaborador(colaborador);
        ponto.setDatahora(new Date());
        ponto.setFoto(foto.getPath());
        ponto.setLatitude(-23.5);
        ponto.setLongitude(-46.6);
        ponto.save();
        return ponto;
    }

    private int iniciar() {
        Intent intent = SyncService_.intent(app).get();
        // create() runs onCreate, which in SyncService_ injects the preferences and the REST bean
        // before the base class starts; onStartCommand is then called directly with start id 1,
        // and its return value is the service's restart mode.
        servico = Robolectric.buildService(SyncService_.class, intent).create();
        return servico.get().onStartCommand(intent, 0, 1);
    }

    @Test
    public void enviaOsPontosGuardados() throws Exception {
        Ponto ponto = guardar(101);
        guardar(102);
        iniciar();
        // Output from the server is appended by ServidorSipe's reader thread, so it is polled
        // along with the table count until the second matricula appears.
        aguardar(() -> Ponto.count(Ponto.class) == 0 && ServidorSipe.saida.toString().contains("matricula=102"));
        String saida = ServidorSipe.saida.toString();
        assertFalse(new File(ponto.getFoto()).exists());
        // The whole server output is the failure message.
        assertTrue(saida, saida.contains("matricula=101 datahora=") && saida.contains("foto=3 bytes latitude=-23.5 longitude=-46.6"));
    }

    @Test
    public void recusaENaoConfigurado() throws Exception {
        // A matricula the server refuses.
        Ponto ponto = guardar(103);
        iniciar();
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The refusal shows up as notification 1, which is polled because the upload does not
        // finish within onStartCommand.
        aguardar(() -> shadowOf(notificacoes).getNotification(1) != null);
        Notification notificacao = shadowOf(notificacoes).getNotification(1);
        assertEquals("Colaborador/Dispositivo foi desativado", notificacao.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A refusal keeps both the row and its photo file.
        assertEquals(1, Ponto.count(Ponto.class));
        assertTrue(new File(ponto.getFoto()).exists());
        // The first controller is destroyed before a second start; @After then destroys the second
        // one.
        servico.destroy();

        prefs.configurado().put(false);
        // Even with configurado false, onStartCommand returns START_STICKY.
        assertEquals(Service.START_STICKY, iniciar());
    }

    /** A point whose photo path is missing is sent without it, and a refusal keeps it. */
    @Test
    public void pontoSemFotoFicaNaRecusa() throws Exception {
        Ponto ponto = guardar(103);
        ponto.setFoto(null);
        ponto.save();
        iniciar();
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        aguardar(() -> shadowOf(notificacoes).getNotification(1) != null);
        // The ponto with no photo path reaches the server and is refused like any other, so its
        // row stays.
        assertEquals(1, Ponto.count(Ponto.class));
    }
}
