/*
 * Supplies Colaborador rows to an Android list widget: the caller hands over a list through
 * setData, and the widget then asks getCount, getItem and getView for each visible row. getView
 * inflates or reuses a row layout and fills its nome and cpf text views from the entry at that
 * position.
 */
package com.eltavik.primme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.primme.R;
import com.eltavik.primme.domain.Colaborador;

import java.util.List;

public class ColaboradorAdapter extends BaseAdapter {

    /**
     * Stays null until setData is called, and getCount then returns 0 so the list draws no rows.
     */
    private List<Colaborador> colaboradores = null;
    private LayoutInflater inflater;

    public ColaboradorAdapter(Context ctx) {
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (this.colaboradores == null) {
            return 0;
        }

        return this.colaboradores.size();
    }

    /**
     * Keeps the caller's list reference as given and does not call notifyDataSetChanged, so the
     * caller must do that for new rows to appear.
     */
    public void setData(List<Colaborador> colaboradores) {
        this.colaboradores = colaboradores;
    }

    @Override
    public Object getItem(int position) {
        if (this.colaboradores == null) {
            return null;
        }
        if (this.colaboradores.get(position) == null) {
            return null;
        }
        return this.colaboradores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so an id follows the slot, not the Colaborador, when
        // the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused when the widget supplies one; inflating with attach false
        // lets the list add the view itself.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.lista_colaborador_item,parent, false);
        }
        Colaborador colaborador = this.colaboradores.get(position);
        // A null entry leaves the row's text untouched, so a reused view keeps the previous row's
        // values.
        if (colaborador != null) {
            ((TextView) convertView.findViewById(R.id.nome)).setText(colaborador.getNome());
            ((TextView) convertView.findViewById(R.id.cpf)).setText(colaborador.getCpf());
        }
        return convertView;
    }
}
