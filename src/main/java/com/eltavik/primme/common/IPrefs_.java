/*
 * Gives typed access to the IPrefs settings file. Each accessor returns a field object bound to
 * one key and its default, and edit returns an editor whose methods return write fields for the
 * same keys. Reads go to the shared SharedPreferences instance, while writes collect on an editor
 * until it is applied. Key names and defaults repeat those declared in IPrefs and must match them.
 */
package com.eltavik.primme.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class IPrefs_ extends SharedPreferencesHelper {

    public IPrefs_(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every IPrefs_ built from any Context of the
        // app opens the same "IPrefs" file.
        super(context.getSharedPreferences("IPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Each call creates a separate editor, so a chain such as edit().hora().put(value).apply()
     * must finish on the editor it started with.
     */
    public IPrefsEditor_ edit() {
        return new IPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField app_id() {
        // Defaults are supplied at read time and never written to the file, so changing one here
        // changes what every unset key reads.
        return stringField("app_id", "");
    }

    public StringPrefField empresa() {
        return stringField("empresa", "SIPE");
    }

    public BooleanPrefField enviar_foto() {
        return booleanField("enviar_foto", true);
    }

    public BooleanPrefField enviar_localizacao() {
        return booleanField("enviar_localizacao", false);
    }

    public StringPrefField departamento() {
        return stringField("departamento", "Departamento");
    }

    public StringPrefField endereco_servidor() {
        return stringField("endereco_servidor", "");
    }

    public BooleanPrefField configurado() {
        return booleanField("configurado", false);
    }

    public StringPrefField cor_fundo() {
        return stringField("cor_fundo", "#125688");
    }

    public BooleanPrefField ponto_keyboard() {
        return booleanField("ponto_keyboard", true);
    }

    public StringPrefField logo() {
        return stringField("logo", "");
    }

    public StringPrefField hora() {
        return stringField("hora", "");
    }

    public LongPrefField elapsed() {
        // The literal 0 widens to the long default declared for this key.
        return longField("elapsed", 0);
    }

    /**
     * Editor fields take no default because they only write; each put returns this editor so
     * several keys can be chained before one apply.
     */
    public static final class IPrefsEditor_ extends EditorHelper<IPrefsEditor_> {

        IPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<IPrefsEditor_> app_id() {
            return stringField("app_id");
        }

        public StringPrefEditorField<IPrefsEditor_> empresa() {
            return stringField("empresa");
        }

        public BooleanPrefEditorField<IPrefsEditor_> enviar_foto() {
            return booleanField("enviar_foto");
        }

        public BooleanPrefEditorField<IPrefsEditor_> enviar_localizacao() {
            return booleanField("enviar_localizacao");
        }

        public StringPrefEditorField<IPrefsEditor_> departamento() {
            return stringField("departamento");
        }

        public StringPrefEditorField<IPrefsEditor_> endereco_servidor() {
            return stringField("endereco_servidor");
        }

        public BooleanPrefEditorField<IPrefsEditor_> configurado() {
            return booleanField("configurado");
        }

        public StringPrefEditorField<IPrefsEditor_> cor_fundo() {
            return stringField("cor_fundo");
        }

        public BooleanPrefEditorField<IPrefsEditor_> ponto_keyboard() {
            return booleanField("ponto_keyboard");
        }

        public StringPrefEditorField<IPrefsEditor_> logo() {
            return stringField("logo");
        }

        public StringPrefEditorField<IPrefsEditor_> hora() {
            return stringField("hora");
        }

        public LongPrefEditorField<IPrefsEditor_> elapsed() {
            return longField("elapsed");
        }
    }
}
