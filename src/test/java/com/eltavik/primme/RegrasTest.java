/*
 * Checks rules that need no server: how DnsUtil takes the tenant out of what the user types, the
 * default values of IPrefs_, and when a Ponto counts as valid and what deleting it removes, with
 * SugarRecord storage under Robolectric.
 */
package com.eltavik.primme;

import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.domain.Colaborador;
import com.eltavik.primme.domain.Ponto;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    @Test
    public void pegarSomenteTenant() {
        // Empty input gives null; a bare name, a full https address and a host without a scheme
        // each give the leading part of the host.
        assertNull(DnsUtil.pegarSomenteTenant(""));
        assertEquals("acme", DnsUtil.pegarSomenteTenant("acme"));
        assertEquals("acme", DnsUtil.pegarSomenteTenant("https://acme.api.eltavik.com"));
        assertEquals("acme", DnsUtil.pegarSomenteTenant("acme.eltavik.com"));
    }

    @Test
    public void valoresPadraoDasPreferencias() {
        IPrefs_ prefs = new IPrefs_(RuntimeEnvironment.getApplication());
        assertFalse(prefs.configurado().get());
        // Photo sending defaults to on; location, configuration and the text preferences default
        // to off or empty.
        assertTrue(prefs.enviar_foto().get());
        assertFalse(prefs.enviar_localizacao().get());
        assertEquals("", prefs.app_id().get());
        assertEquals("", prefs.endereco_servidor().get());
    }

    @Test
    public void pontoValidoEExclusao() throws Exception {
        Ponto ponto = new Ponto();
        ponto.setDatahora(new Date());
        // Validity needs both a datahora and a colaborador: with either one missing, isValid is
        // false.
        assertFalse(ponto.isValid());
        Colaborador colaborador = new Gson().fromJson("{\"matricula\":101}", Colaborador.class);
        // The colaborador is saved before the ponto so the link can be stored and read back
        // through findById.
        colaborador.save();
        ponto.setColaborador(colaborador);
        assertTrue(ponto.isValid());
        ponto.setDatahora(null);
        assertFalse(ponto.isValid());

        File foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.jpg");
        assertTrue(foto.createNewFile());
        ponto.setDatahora(new Date());
        ponto.setFoto(foto.getPath());
        ponto.save();
        assertEquals(101, Ponto.findById(Ponto.class, ponto.getId()).getColaborador().getMatricula());
        // Deleting the ponto also deletes its photo file, and the table is left with zero rows.
        assertTrue(ponto.delete());
        assertFalse(foto.exists());
        assertEquals(0, Ponto.count(Ponto.class));
    }
}
