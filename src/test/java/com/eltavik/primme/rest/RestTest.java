/*
 * Calls the app's Retrofit services through ApiRest_ against the local server, with the tenant and
 * device id the app would have saved. Each test gets its Retrofit from getRetrofit; the last test
 * shows that the current tenant preference and sipe.url decide where requests go. datasEmUtc calls
 * the Gson converters directly to check how dates are read and written.
 */
package com.eltavik.primme.rest;

import com.eltavik.primme.ServidorSipe;
import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.domain.Colaborador;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestTest {

    private IPrefs_ prefs;
    private ApiRest apiRest;

    @Before
    public void configurar() throws Exception {
        // This runs before each test, but the server process starts only on the first call.
        ServidorSipe.iniciar();
        prefs = new IPrefs_(RuntimeEnvironment.getApplication());
        // Requests carry this tenant and device id, and the server's data answers for them.
        prefs.endereco_servidor().put("acme");
        prefs.app_id().put("a1b2c3d4e5f60718");
        apiRest = ApiRest_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void buscaColaboradorPelaMatricula() throws Exception {
        // execute() is synchronous, so the body is ready without polling the looper.
        List<Colaborador> colaboradores = apiRest.getRetrofit().create(PontoService.class)
                .findColaboradorByMatricula("102").execute().body();
        assertEquals(1, colaboradores.size());
        assertEquals(102, colaboradores.get(0).getMatricula());
        assertEquals("Bruno Lima", colaboradores.get(0).getNome());
    }

    @Test
    public void leADataEHoraDoServidor() throws Exception {
        String datahora = apiRest.getRetrofit().create(DataHoraService.class).datahora().execute().body().getDatahora();
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both clocks are on the same machine, so a minute's difference is allowed; the text is
        // parsed in UTC to match its trailing Z.
        assertTrue(datahora, Math.abs(formato.parse(datahora).getTime() - System.currentTimeMillis()) < 60000);
    }

    /** Dates cross the client's Gson in UTC, whatever the device's zone. */
    @Test
    public void datasEmUtc() throws Exception {
        TimeZone zona = TimeZone.getDefault();
        // A default zone other than UTC shows that the converter ignores the device's zone;
        // finally restores the zone so later tests in the JVM are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            Retrofit retrofit = apiRest.getRetrofit();
            Date data = (Date) retrofit.responseBodyConverter(Date.class, new Annotation[0])
                    .convert(ResponseBody.create(null, "\"2026-01-02T08:05:09Z\""));
            // The instant expected here is the string read as UTC; reading it in the default zone
            // would move it by that zone's offset.
            assertEquals(1767341109000L, data.getTime());
            Buffer corpo = new Buffer();
            ((RequestBody) retrofit.requestBodyConverter(Date.class, new Annotation[0], new Annotation[0]).convert(data)).writeTo(corpo);
            // Writing the date back gives the same UTC text, so the round trip loses nothing.
            assertEquals("\"2026-01-02T08:05:09Z\"", corpo.readUtf8());
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    /** The full address typed as the tenant names the same tenant, and the server's own address. */
    @Test
    public void enderecoCompletoComoCliente() throws Exception {
        // A full address typed as the tenant still reaches the local server while sipe.url is set,
        // and finds matricula 101 there.
        prefs.endereco_servidor().put("https://acme.api.eltavik.com");
        assertEquals(1, apiRest.getRetrofit().create(PontoService.class)
                .findColaboradorByMatricula("101").execute().body().size());
        // With sipe.url cleared, the base URL comes from the typed address alone; clearProperty
        // returns the old value so that finally can put it back for later tests.
        String url = System.clearProperty("sipe.url");
        try {
            assertEquals("https://acme.api.eltavik.com/", apiRest.getRetrofit().baseUrl().toString());
        } finally {
            System.setProperty("sipe.url", url);
        }
    }
}
