/*
 * Log entry pairing a timestamp with a "tag: message" line, ordered newest first.
 */
package com.eltavik.primme.domain;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public class LogLinha implements Serializable, Comparable{

    private Date dataHora;
    private String linha;

    public LogLinha(Date data, String tag, String mensagem) {
        dataHora = data;
        linha = tag + ": " + mensagem;
    }

    public String getLinha() {
        return linha;
    }

    @Override
    public int compareTo(Object obj) {
        LogLinha aux = (LogLinha) obj;
        // Compares the other entry's date against this one, reversing natural order: an entry at
        // 10:05 sorts before one at 10:00.
        return aux.dataHora.compareTo(dataHora);
    }
}
