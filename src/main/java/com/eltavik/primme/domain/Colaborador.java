package com.eltavik.primme.domain;

import com.orm.SugarRecord;

/**
 * Stored with SugarRecord, so a Ponto saved with its Colaborador reads back with it. Gson fills
 * the fields by name from the server's JSON.
 */
@SuppressWarnings("unused")
public class Colaborador extends SugarRecord {
    private int matricula;
    private String nome;
    private String cpf;

    public int getMatricula() {
        return matricula;
    }

    public String getNome() {
        return nome;
    }

    public String getCpf() {
        return cpf;
    }
}
