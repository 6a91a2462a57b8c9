/*
 * Declares the app's stored settings for AndroidAnnotations, which generates IPrefs_ from it; each
 * method names one key, and its annotation gives the value read back while that key has never been
 * written.
 */
package com.eltavik.primme.common;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope puts every key in one preferences file named after the interface, the "IPrefs" file
 * that IPrefs_ opens.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface IPrefs {

    @DefaultString("")
    String app_id();

    @DefaultString("SIPE")
    String empresa();

    @DefaultBoolean(true)
    boolean enviar_foto();

    @DefaultBoolean(false)
    boolean enviar_localizacao();

    @DefaultString("Departamento")
    String departamento();

    @DefaultString("")
    String endereco_servidor();

    @DefaultBoolean(false)
    boolean configurado();

    @DefaultString("#125688")
    String cor_fundo();

    @DefaultBoolean(true)
    boolean ponto_keyboard();

    @DefaultString("")
    String logo();

    @DefaultString("")
    String hora();

    @DefaultLong(0)
    long elapsed();
}
