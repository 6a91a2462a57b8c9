/*
 * Shows log lines in an Android list: setData hands over a list of LogLinha, getCount and getItem
 * read it by position, and getView inflates or reuses a row and writes each entry's line text into
 * its single text view.
 */
package com.eltavik.primme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.primme.R;
import com.eltavik.primme.domain.LogLinha;

import java.util.List;

public class LinhaLogAdapter extends BaseAdapter {

    /**
     * Null until setData runs, in which case getCount returns 0.
     */
    private List<LogLinha> logs = null;
    private LayoutInflater inflater;

    public LinhaLogAdapter(Context ctx) {
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (this.logs == null) {
            return 0;
        }

        return this.logs.size();
    }

    public void setData(List<LogLinha> logs) {
        this.logs = logs;
    }

    @Override
    public Object getItem(int position) {

        if (this.logs == null) {
            return null;
        }
        if (this.logs.get(position) == null) {
            return null;
        }
        return this.logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.lista_log_item,parent, false);
        }
        LogLinha logLinha = this.logs.get(position);
        // A null entry leaves a reused row showing its old text.
        if (logLinha != null) {
            ((TextView) convertView.findViewById(R.id.linha)).setText(logLinha.getLinha());
        }
        return convertView;
    }
}
