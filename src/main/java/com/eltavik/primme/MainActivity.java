package com.eltavik.primme;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    static final String TAG = "MainActivity";

    /**
     * Appends the message, after its date and time, as one line of the log file in the app's
     * files directory.
     */
    public static void escreverLog(Context context, String mensagem) {
        String linha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + mensagem + "\n";
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log.txt"), true)) {
            writer.write(linha);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
