package com.eltavik.primme.domain;

/**
 * The device's settings as the server sends them (auth/device/, dispositivos/ping/). Gson fills
 * the fields by name.
 */
@SuppressWarnings("unused")
public class Dispositivo {
    private boolean envia_foto;
    private boolean envia_localizacao;
    private String departamento;
    private String empresa;
    private String logo;

    public boolean isEnvia_foto() {
        return envia_foto;
    }

    public boolean isEnvia_localizacao() {
        return envia_localizacao;
    }

    public String getDepartamento() {
        return departamento;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getLogo() {
        return logo;
    }
}
