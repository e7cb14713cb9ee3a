/*
 * Displays a titled, read-only list of domain names passed in as one JSON string under the "data"
 * extra. buildDataJson produces that string and parseIntent reads it, so both must keep the
 * "title" and "domains" keys in step. onCreate parses before setupViews, which hands the title to
 * the toolbar and the list to a plain RecyclerView adapter with one text row per domain.
 */
package com.qcloud.cos.browse.resource.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainListActivity extends AppCompatActivity {

    private SimpleToolbar toolbar;
    private RecyclerView recyclerView;

    private String title;
    private List<String> domains;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.applyTranslucentStatus(this);

        setContentView(R.layout.activity_domain_list);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.domainList);

        // The toolbar's back arrow closes the screen.
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                DomainListActivity.this.finish();
            }
        });

        parseIntent(getIntent());
        setupViews();
    }

    private void setupViews() {
        toolbar.setTitle(title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DomainListAdapter(domains));
    }

    /**
     * On a JSON error the stack trace is printed and parsing stops, leaving title and domains as
     * far as they got. domains may stay null, which the adapter shows as an empty list.
     */
    private void parseIntent(Intent intent) {
        String data = intent.getStringExtra("data");
        try {
            JSONObject content = new JSONObject(data);
            this.title = content.getString("title");
            // The field gets a fresh list before the array is read. The local JSONArray below has
            // the same name, so the field is reached only as this.domains.
            domains = new LinkedList<>();

            JSONArray domains = content.getJSONArray("domains");
            for (int i = 0; i < domains.length(); i++) {
                this.domains.add(domains.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Title "CDN" with domains a.com and b.com yields {"title":"CDN","domains":["a.com","b.com"]}.
     * If a put fails, the object is returned with whatever was added so far.
     */
    public static String buildDataJson(String title, List<String> domains) {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("domains", new JSONArray(domains));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    static class DomainListAdapter extends RecyclerView.Adapter<DomainViewHolder> {

        private List<String> domains;

        public DomainListAdapter(List<String> domains) {
            this.domains = domains;
        }

        @Override
        public DomainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_domain, parent, false);
            return new DomainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DomainViewHolder holder, int position) {
            // Guards against a null list or a position past its end, leaving the row unbound.
            if (domains != null && domains.size() > position) {
                holder.bind(domains.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return domains != null ? domains.size() : 0;
        }
    }

    static class DomainViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public DomainViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.domainName);
        }

        public void bind(String title) {
            titleView.setText(title);
        }
    }
}
