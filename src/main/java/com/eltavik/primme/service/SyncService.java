/*
 * Android service that uploads locally stored Ponto records to the server in the background. The
 * first onStartCommand on a configured device schedules one Timer that fires after 5 seconds and
 * then every 45 seconds; each run loads every stored Ponto, pings the server when there are none,
 * or else posts each valid one as a multipart request and deletes it when the answer is 201. The
 * static created and numRequest flags are shared between service objects and the timer thread:
 * created keeps a second timer from being scheduled, and numRequest marks a run as in progress
 * until it exits. Errors surface as notifications and analytics events.
 */
package com.eltavik.primme.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.microsoft.appcenter.analytics.Analytics;
import com.eltavik.primme.R;
import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.domain.Colaborador;
import com.eltavik.primme.domain.Ponto;
import com.eltavik.primme.rest.ApiRest;
import com.eltavik.primme.rest.PontoService;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.metrics.MetricsManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class SyncService extends Service {
    /**
     * Milliseconds between timer runs: 45000 means one sync attempt every 45 seconds, measured
     * from each scheduled start because of scheduleAtFixedRate.
     */
    private static final int INTERVALO_SINCRONIZACAO = 45000;
    private static final String TAG = "SyncService";

    /**
     * True once a timer is scheduled; static so it outlives a single service object, and cleared
     * only in onDestroy.
     */
    private static boolean created;
    /**
     * Busy marker checked at the start of each run: 1 makes a run return at once, and each return
     * and catch in the run sets it back to 0.
     */
    private static int numRequest;
    /**
     * Static so onDestroy on any instance can cancel the timer scheduled earlier.
     */
    private static Timer timer;

    ApiRest apiRest;

    IPrefs_ myPrefs;

    // Esta rotina é executada somente 1 vez, independente do número de
    // chamadas de startService
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Criado...");
        MetricsManager.register(getApplication());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // parar Timer
        if (timer != null) {
            // Cancelling stops future runs; clearing created and numRequest lets the next
            // onStartCommand schedule a fresh timer whose first run is not blocked.
            timer.cancel();
            created = false;
            numRequest = 0;
        }

        Log.i(TAG, "Destruído...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is driven only by start requests.
        return null;
    }

    /**
     * Only returns START_STICKY until the device is configured; after that, the first call
     * schedules the timer and every call returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // se não estiver configurado
        if (!myPrefs.configurado().get())
            return START_STICKY;

        // Somente executa está rotina 1 vez
        if(!created) {
            // Set before scheduling so a repeated start request finds it true and skips this
            // block.
            created = true;
            timer = new Timer();
            // Tasks on one Timer run on its single background thread, so the blocking network
            // calls below hold that thread, not the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "Sincronização iniciada... intervalo = " + String.valueOf(INTERVALO_SINCRONIZACAO) + " milisegundos");

                    try {
                        // checar se existe alguma requisição ja foi enviada pro servidor
                        if (numRequest >= 1) {
                            Log.i(TAG, "Existe requisições pendentes...");
                            return;
                        }

                        // carregar lista de pontos não synchronizados
                        numRequest = 1; // marcar tentativa de sync...
                        // caso não tenha ninguém configurando no momento
                        if (!myPrefs.configurado().get()) {
                            // The flag was already raised, so it is lowered before leaving;
                            // otherwise every later run would stop at the busy check.
                            numRequest = 0;
                            Log.i(TAG, "O dispositivo foi desconfigurado");
                            return;
                        }

                        // Every stored Ponto is read; a record leaves this queue only through
                        // delete, so anything not yet accepted is retried on each run.
                        List<Ponto> listaDeSync = Ponto.listAll(Ponto.class);
                        Log.i(TAG, "Encontrou " + String.valueOf(listaDeSync.size()) + " registros");
                        if (listaDeSync.isEmpty()) {
                            numRequest = 1; // volto a requisita
                            try {
                                // Synchronous call whose response is ignored and whose exceptions
                                // are swallowed; the finally lowers the busy flag on both
                                // outcomes.
                                apiRest.getRetrofit().create(PontoService.class).ping().execute();
                            } catch (Exception e) {
                                //NADA.
                            } finally {
                                numRequest = 0;
                            }
                            return;

                        } else {
                            // Acessar API Rest para enviar ponto para o SIPE
                            PontoService cliente = apiRest.getRetrofit().create(PontoService.class);

                            // Counts points whose request got a 2xx response; it equals size - 1
                            // at the last point only if every earlier one succeeded, e.g. with 3
                            // points it is 0, 1 and then 2.
                            int conta = 0;
                            for (Ponto ponto : listaDeSync) {
                                try {
                                    if(ponto.isValid()) {
                                        MultipartBody.Part foto = null;
                                        try {
                                            //se configurado para enviar foto
                                            if(myPrefs.enviar_foto().get()) {
                                                // Cria RequestBody para a foto
                                                File file = new File(ponto.getFoto());
                                                // A null photo path makes new File throw, which the
                                                // catch below absorbs.
                                                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                                                // Cria MultipartBody.Part para a foto
                                                foto = MultipartBody.Part.createFormData("foto", file.getName(), reqFile);

                                            }
                                        } catch (Exception e) {
                                            // Sem a foto (foto segue nula), o ponto vai sem ela e só sai da fila com o 201.
                                        }
                                        // isValid guarantees a colaborador here; the form sends
                                        // only its matricula, as text.
                                        RequestBody colaborador = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(ponto.getColaborador().getMatricula()));
                                        RequestBody datahora = null;
                                        RequestBody latitude = null;
                                        RequestBody longitude = null;


                                        // Same UTC pattern as ApiRest's Gson adapter: a point
                                        // taken at 14:30 local time in a UTC-3 zone goes out as
                                        // 17:30:00Z.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        // getTime() passes epoch milliseconds; DateFormat.format
                                        // accepts a Number and formats it as that instant.
                                        String dataFormatada = simpleDateFormat.format(ponto.getDatahora().getTime());

                                        datahora = RequestBody.create(MediaType.parse("multipart/form-data"), dataFormatada);

                                        // With location sending off, both parts stay null and
                                        // Retrofit leaves them out of the request.
                                        if(myPrefs.enviar_localizacao().get()) {
                                            //se configurado para enviar localizacao
                                            latitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(ponto.getLatitude()));
                                            longitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(ponto.getLongitude()));
                                        }

                                        // Executa a chamada para o SIPE
                                        Response<Colaborador> response = cliente.create(colaborador, foto, datahora, latitude, longitude).execute();
                                        // isSuccessful covers codes 200 to 299, but only 201
                                        // removes the point.
                                        if (response.isSuccessful()) {
                                            // deleta a imagem e o ponto
                                            if (response.code() != 201) {
                                                // Any other 2xx keeps the point stored, so it is
                                                // sent again on a later run and may notify again.
                                                showNotification("SIPE - Erro na sincronização", response.message());
                                            } else {
                                                ponto.delete();
                                            }

                                            // True only at the last point when all earlier ones
                                            // succeeded; the flag is also lowered at the end of
                                            // every iteration.
                                            if (conta == listaDeSync.size() - 1) {
                                                numRequest = 0; //todas as requisição foi recebida
                                                Log.i(TAG, "Todas as requisições foram recebidas, liberando novas requisições...");
                                            }
                                        } else {
                                            /*** AVISAR USUARIO ***/
                                            switch (response.code()) {
                                                // 400, 403, 404 and 502 get fixed texts; any other
                                                // failing code shows the server's reason phrase.
                                                case 400:
                                                    showNotification("SIPE", "Colaborador/Dispositivo foi desativado");
                                                    break;
                                                case 403:
                                                    showNotification("SIPE", "Este dispositivo foi desativado." +
                                                            " code: " + String.valueOf(response.code()));
                                                    break;
                                                case 404:
                                                    showNotification("SIPE - Falha de sincronização" +
                                                            " code: " + String.valueOf(response.code()), "Erro no servidor, favor entrar em contato.");
                                                    break;
                                                case 502:
                                                    showNotification("SIPE - Falha de sincronização" +
                                                            " code: " + String.valueOf(response.code()), "Erro no servidor, favor entrar em contato.");
                                                    break;
                                                default:
                                                    showNotification("SIPE - Falha na sincronização", response.message());
                                            }

                                            // verbose
                                            String erroBody = response.errorBody().string();
                                            sendErroSincronizacao(erroBody);
                                            Log.e(TAG, "onFailure - " + erroBody);
                                            numRequest = 0; // ainda não foi contabilizado o numero de requests
                                            // A failed response ends the whole run, so later
                                            // points wait for the next timer tick.
                                            return;
                                        }
                                    } else {
                                        // The invalid point is removed for good, photo file
                                        // included, and the run stops after the first one found.
                                        ponto.delete();
                                        numRequest=0;
                                        Log.e(TAG, "Ponto inválido, excluindo o ponto...");
                                        return;
                                    }
                                } catch (UnknownHostException e) {
                                    showNotification("SIPE", "Conexão com internet indisponível");
                                    numRequest = 0;
                                    continue;

                                } catch (Exception e) {
                                    // The full stack trace is rendered to a string so it can be
                                    // sent as the analytics message.
                                    StringWriter sw = new StringWriter();
                                    PrintWriter pw = new PrintWriter(sw);
                                    e.printStackTrace(pw);
                                    String sStackTrace = sw.toString();

                                    // verbose
                                    sendErroSincronizacao(sStackTrace);

                                    showNotification("SIPE - Falha: ", e.getMessage());
                                    Log.e(TAG, sStackTrace);
                                    numRequest = 0;
                                    // Continues with the next point after any other exception; the
                                    // failed point stays stored.
                                    continue;
                                }
                                // Reached only after a 2xx response for this point.
                                conta++;

                                // entendeu que existe alguma requisição em andando (independente do seu resultado).
                                numRequest = 0;
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures outside the per-point handling, such as listing the
                        // records or building the client; getMessage may be null here.
                        sendErroSincronizacao(e.getMessage());

                        e.printStackTrace();

                        showNotification("SIPE - Falha de sincronização. Exception ", e.getMessage());

                        // entendeu que existe alguma requisição em andando (independente do seu resultado).
                        numRequest = 0;
                    }

                    Log.i(TAG, "Sincronização encerrada...");
                }
            }, 5000, INTERVALO_SINCRONIZACAO);
        }
        return START_NOT_STICKY;
    }

    /**
     * Sends one SYNC_ERROR analytics event whose only property, message, holds the given text.
     */
    private void sendErroSincronizacao(String erro) {

        Map<String, String> dados = new HashMap<String, String>();
        dados.put("message", erro);

        Analytics.trackEvent("SYNC_ERROR", dados);
    }

    /**
     * Every call uses notification id 1, so each new message replaces the one before it.
     */
    private void showNotification(String title, String message) {
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext()).
                setContentTitle(title).
                setContentText(message).
                setSmallIcon(R.drawable.clock);
        Notification notification = notificationBuilder.build();
        // Assignment replaces any builder flags with auto-cancel, so tapping dismisses it; the
        // next line adds default lights without clearing other defaults.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager  cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
