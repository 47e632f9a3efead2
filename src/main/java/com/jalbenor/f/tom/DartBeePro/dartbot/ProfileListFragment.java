/*
 * Lists every non-bot profile in a RecyclerView and reports taps to the host activity, which must
 * implement ProfileSelectedListener, by passing the tapped profile's id. The profiles query runs
 * once in onCreate on a Realm that stays open until onDestroy. Its change listener refreshes the
 * adapter and the empty-state views whenever the results change. updateEmptyView swaps the list
 * for a text and an image when there are no profiles.
 */
package com.jalbenor.f.tom.DartBeePro.dartbot;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenor.f.tom.DartBeePro.Helpers.ItemClickSupport;
import com.jalbenor.f.tom.DartBeePro.adapters.ProfileListAdapter;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

public final class ProfileListFragment extends Fragment {

    ProfileListAdapter adapter;
    RecyclerView recyclerView;
    Realm realm;
    RealmResults<GameVariant> profiles;
    ProfileSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        // Live results of all human profiles; the adapter and the click handler both index into
        // this same collection, so list positions match.
        profiles = realm.where(GameVariant.class).equalTo("bot", Boolean.FALSE).findAll();
        profiles.addChangeListener(new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object element, OrderedCollectionChangeSet changeSet) {
                // Redraws the whole list instead of using the change set, then re-checks the empty
                // state, for example after the first profile is created.
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes all rows each time the fragment resumes; adapter is null until onViewCreated
        // has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ProfileSelectedListener; any other context makes this cast throw
        // ClassCastException.
        listener = (ProfileSelectedListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.profilesRecyclerView);
        adapter = new ProfileListAdapter(profiles);
        recyclerView.setAdapter(adapter);

        Context context = recyclerView.getContext();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ItemClickSupport.get(recyclerView).onItemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Skips the lookup once onDestroy has closed the Realm, since the results can no
                // longer be read.
                if (!realm.isClosed()) {
                    GameVariant profile = profiles.get(pos);
                    listener.onProfileSelected(profile.getId());
                }
            }
        };

        updateEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the click support and the change listeners before closing the Realm that backs
        // profiles.
        ItemClickSupport.remove(recyclerView);
        profiles.removeAllChangeListeners();
        realm.close();
    }

    private void updateEmptyView() {

        // The change listener can fire before the view exists or after it is gone, so without a
        // view there is nothing to update.
        if (getView() == null) {
            return;
        }
        TextView emptyTextView = (TextView) (getView().findViewById(R.id.noDataTextViewProfiles));
        ImageView imageView = (ImageView) (getView().findViewById(R.id.noDataImageProfiles));

        if (profiles.size() == 0) {
            //no profiles
            emptyTextView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public interface ProfileSelectedListener {
        void onProfileSelected(String profileId);
    }
}
