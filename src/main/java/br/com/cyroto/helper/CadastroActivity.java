/*
 * Collects the signup fields, checks each with Shake and, once every check passes, packs the five
 * values into a HashMap and opens TermosActivity with it; nothing is sent from this screen. The
 * phone and cellphone fields are masked while they are typed, and the toolbar's back icon returns
 * to the previous screen.
 */
package br.com.cyroto.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.cyroto.helper.extras.SuperBrazilianTelephoneMask;
import br.com.cyroto.helper.model.util.Shake;

import java.util.HashMap;

/**
 * The signup form. Its fields go on to TermosActivity as the "map1" HashMap, which sends them.
 */
public class CadastroActivity extends AppCompatActivity {

    private EditText editNome, editEmail, editTel, editCel, editSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        editNome = (EditText) findViewById(R.id.editNome);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editTel = (EditText) findViewById(R.id.editTel);
        editCel = (EditText) findViewById(R.id.editCel);
        editSenha = (EditText) findViewById(R.id.editSenha);
        Button btnCadastrar = (Button) findViewById(R.id.btnCadastrar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cadastro");
        toolbar.setTitleTextColor(Color.parseColor("#fbbb18"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);

        // Each field gets its own mask instance, since the mask keeps the EditText it rewrites and
        // a flag against reacting to its own edits.
        editTel.addTextChangedListener(new SuperBrazilianTelephoneMask(editTel));
        editCel.addTextChangedListener(new SuperBrazilianTelephoneMask(editCel));

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shake shake = new Shake(getBaseContext());
                // The && chain stops at the first field that fails, so later fields aren't checked
                // on that tap and no screen opens.
                if (shake.verifyField(editNome) && shake.verifyField(editEmail) && shake.verifyField(editTel)
                        && shake.verifyField(editCel) && shake.verifyField(editSenha)) {
                    // Renaming a key changes what the receiver finds under it; the phone values go
                    // with the mask's parentheses, space and dash, e.g. "(11) 2345-6789".
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", editNome.getText().toString());
                    map.put("email", editEmail.getText().toString());
                    map.put("fone", editTel.getText().toString());
                    map.put("cellphone", editCel.getText().toString());
                    map.put("password", editSenha.getText().toString());
                    Intent it = new Intent(getBaseContext(), TermosActivity.class);
                    it.putExtra("map1", map);
                    startActivity(it);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's navigation icon set in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
