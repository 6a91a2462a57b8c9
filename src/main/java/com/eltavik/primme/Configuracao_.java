/*
 * Subclass that wires up Configuracao at runtime. Its onCreate creates the preferences and REST
 * client, registers for view binding and sets the layout; onViewChanged then looks up the views,
 * attaches the connect click and fills the screen. The overrides of atualizarConfiguracao,
 * showProgressDialog and exibirMensagem send the parent method to the UI thread, and
 * downloadConfiguracao sends it to a background executor, which lets the parent's download update
 * views safely. IntentBuilder_ starts this screen from a context, a framework fragment or a
 * support fragment.
 */
package com.eltavik.primme;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.rest.ApiRest_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Configuracao_
    extends Configuracao
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and tells them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stores beans by class for BeanHolder; looking up a class that was never put returns null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen's notifier is installed only around init_ and super.onCreate, so
        // registrations made there go to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies this screen's notifier, which calls onViewChanged to bind
        // the views and fill them.
        setContentView(R.layout.activity_configuracao);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new IPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiRest = ApiRest_.getInstance_(this, null);
    }

    /**
     * Each setContentView variant notifies the listeners, so the view fields are bound again
     * whenever the layout is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_ .get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    /**
     * Looks up each field by id, so an id missing from the layout leaves that field null. The
     * click listener is attached only if the connect button exists, and the method ends by filling
     * the views from preferences.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        boxInformacoes = ((LinearLayout) hasViews.internalFindViewById(R.id.boxInformacoes));
        tvConfigurado = ((TextView) hasViews.internalFindViewById(R.id.tvConfigurado));
        tvAppId = ((TextView) hasViews.internalFindViewById(R.id.tvAppId));
        ckbEnviarLocalizacao = ((CheckBox) hasViews.internalFindViewById(R.id.ckbEnviarLocalizacao));
        ckbEnviarFoto = ((CheckBox) hasViews.internalFindViewById(R.id.ckbEnviarFoto));
        edtTenant = ((EditText) hasViews.internalFindViewById(R.id.edtTenant));
        txtEmpresa = ((TextView) hasViews.internalFindViewById(R.id.txtEmpresa));
        txtDepartamento = ((TextView) hasViews.internalFindViewById(R.id.txtDepartamento));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        View view_btnConectar = hasViews.internalFindViewById(R.id.btnConectar);
        if (view_btnConectar!= null) {
            view_btnConectar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Configuracao_.this.btnConectar();
                }

            }
            );
        }
        atualizarConfiguracao();
    }

    @Override
    void atualizarConfiguracao() {
        // Hands the parent method to the UI thread executor with zero delay, so the background
        // download can call it to update views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Configuracao_.super .atualizarConfiguracao();
            }

        }
        , 0);
    }

    @Override
    void showProgressDialog(final String mensagem) {
        // Same UI-thread handoff, because the download thread shows this dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Configuracao_.super .showProgressDialog(mensagem);
            }

        }
        , 0);
    }

    @Override
    void exibirMensagem(final String msg) {
        // Same UI-thread handoff, because the download thread reports its messages through this
        // method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Configuracao_.super .exibirMensagem(msg);
            }

        }
        , 0);
    }

    @Override
    void downloadConfiguracao() {
        // Queues the parent download on the background executor, so the click handler returns at
        // once. Overlapping runs are stopped by the parent's static flag, not by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    Configuracao_.super .downloadConfiguracao();
                } catch (Throwable e) {
                    // Anything thrown, including errors the parent does not catch, goes to the
                    // thread's default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent for this screen; the constructor used decides which object starts it and
     * receives any result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Configuracao_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context and keeps the fragment, so
            // startForResult can start the screen through it.
            super(fragment.getActivity(), Configuracao_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), Configuracao_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an activity
            // context. A non-activity context can only start the screen, and no result comes back
            // to it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
