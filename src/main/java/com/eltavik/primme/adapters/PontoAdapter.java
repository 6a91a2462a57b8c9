/*
 * Fills list rows for Ponto records, each showing the Colaborador's name, the time of day,
 * latitude, longitude and a photo. setData supplies the list, getCount and getItem read it by
 * position, and getView inflates or reuses a row and binds the entry's fields. Along the way
 * getView writes a trace message through MainActivity.escreverLog at each step, so the log shows
 * which null checks a row took.
 */
package com.eltavik.primme.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.primme.MainActivity;
import com.eltavik.primme.R;
import com.eltavik.primme.domain.Ponto;

import java.text.SimpleDateFormat;
import java.util.List;

public class PontoAdapter extends BaseAdapter {

    /**
     * Null until setData runs, and getCount then returns 0.
     */
    private List<Ponto> pontos = null;
    private LayoutInflater inflater;

    public PontoAdapter(Context ctx) {
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (this.pontos == null) {
            return 0;
        }

        return this.pontos.size();
    }

    public void setData(List<Ponto> pontos) {
        this.pontos = pontos;
    }

    @Override
    public Object getItem(int position) {

        if (this.pontos == null) {
            return null;
        }
        if (this.pontos.get(position) == null) {
            return null;
        }
        return this.pontos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.lista_ponto_item,parent, false);
        }
        // This runs on every bind, so each row drawn or redrawn while scrolling adds several lines
        // to the log.
        MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: getView");
        Ponto ponto = this.pontos.get(position);
        if (ponto != null) {
            MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: ponto != NULO");
            // These checks only choose which trace message is written; the name field below does
            // its own null check before calling getNome.
            if (ponto.getColaborador() == null){
                MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: colaborador NULO");
            } else {
                if (ponto.getColaborador().getNome() != null){
                    MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: colaborador" + ponto.getColaborador().getNome());
                } else {
                    MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: nome do colaborador NULO" + ponto.getColaborador().getNome());
                }
            }

            ((TextView) convertView.findViewById(R.id.nome)).setText(ponto.getColaborador() == null ? null : ponto.getColaborador().getNome());
            // A missing timestamp leaves the time text empty; otherwise only 24-hour hours,
            // minutes and seconds are shown, such as 14:05:09, in the device's default time zone.
            if (ponto.getDatahora() == null){
                MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: dataHora NULO");
            }
            ((TextView) convertView.findViewById(R.id.datahora)).setText(ponto.getDatahora() == null ? null : new SimpleDateFormat("HH:mm:ss").format(ponto.getDatahora().getTime()));
            // Latitude and longitude are converted with String.valueOf, with no rounding or fixed
            // number of decimals.
            MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: setando latitude e longitude");
            ((TextView) convertView.findViewById(R.id.latitude)).setText(String.valueOf(ponto.getLatitude()));
            ((TextView) convertView.findViewById(R.id.longitude)).setText(String.valueOf(ponto.getLongitude()));
            MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: setando latitude e longitude setada");

            // The stored path is decoded in full on every bind, without downscaling; when the file
            // cannot be decoded BitmapFactory returns null and the image ends up empty.
            if (ponto.getFoto() != null){
                MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: ponto diferente de NULO");
                Bitmap thumb = BitmapFactory.decodeFile(ponto.getFoto());
                ((ImageView) convertView.findViewById(R.id.foto)).setImageBitmap(thumb);
            } else {
                // The bitmap is cleared because a recycled row would otherwise keep the previous
                // record's photo.
                MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: ponto FOTO NULA");
                ((ImageView) convertView.findViewById(R.id.foto)).setImageBitmap(null);
            }
        } else {
            // A null entry only logs, so a reused row keeps its old contents.
            MainActivity.escreverLog(convertView.getContext(),"PontoAdapter.java: ponto NULO");
        }
        return convertView;
    }
}
