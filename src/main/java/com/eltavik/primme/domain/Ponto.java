/*
 * Time-clock record persisted locally through SugarRecord, holding when it was taken, the photo's
 * file path, the colaborador and coordinates; SyncService treats the stored records as its upload
 * queue and deletes them once handled.
 */
package com.eltavik.primme.domain;

import com.orm.SugarRecord;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class Ponto extends SugarRecord implements Serializable {
    private Date datahora;
    private String foto;
    private Colaborador colaborador;
    private double longitude;
    private double latitude;

    public Date getDatahora() {
        return datahora;
    }

    public void setDatahora(Date datahora) {
        this.datahora = datahora;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Colaborador getColaborador() {
        return colaborador;
    }

    public void setColaborador(Colaborador colaborador) {
        this.colaborador = colaborador;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    /**
     * Valid only with both a colaborador and a date; photo and coordinates may be absent or zero.
     */
    public boolean isValid() {
        if (getColaborador() == null)
            return false;

        if(getDatahora() == null)
            return false;

        return true;
    }

    /**
     * Removes the photo file first when the path is non-empty and the file exists, then the
     * database row; the return value reflects only the row deletion.
     */
    @Override
    public boolean delete() {
        if(getFoto() != null && !getFoto().isEmpty()) {
            // deletar imagem
            File file = new File(getFoto());
            if (file.exists()) {
                file.delete();
            }
        }

        // deletar ponto
        return super.delete();
    }

}
