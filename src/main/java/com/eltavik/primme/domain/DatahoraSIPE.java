/*
 * Carries the server's date-time as a raw string with a plain getter and setter.
 */
package com.eltavik.primme.domain;

@SuppressWarnings("unused")
public class DatahoraSIPE {
    String datahora;


    public DatahoraSIPE() {
    }

    public String getDatahora() {
        return datahora;
    }

    public void setDatahora(String datahora) {
        this.datahora = datahora;
    }
}
