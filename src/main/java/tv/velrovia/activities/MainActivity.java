/*
 * Main screen: it forces night mode, adds a navigation drawer and holds a pager with a single
 * channel list page. The toolbar's home button opens the drawer, and the drawer's items either
 * compose an email or open a web link. At the same time, an asynchronous config request may show
 * one randomly picked dialog and a toast. The dialog's positive button opens that dialog's link.
 */
package tv.velrovia.activities;

import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.velrovia.DebugLog;
import tv.velrovia.R;
import tv.velrovia.api.ApiService;
import tv.velrovia.model.Conf;
import tv.velrovia.model.Dialog;
import tv.velrovia.fragments.ChannelListFragment;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets the night mode for AppCompat across the app, so activities created after this use
        // night resources.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The home button shows a menu icon instead of an up arrow; onOptionsItemSelected opens
        // the drawer when it is pressed.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Makes sure the screen opens with the drawer shut.
        drawerLayout.closeDrawers();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Returning false means NavigationView does not mark the tapped item as
                        // selected.
                        switch (menuItem.getItemId()) {
                            case R.id.support: {
                                // The message/rfc822 type narrows the chooser to email apps, and
                                // createChooser shows the picker every time instead of reusing a
                                // default app.
                                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lagoon TV");
                                mailIntent.setType("message/rfc822");
                                startActivity(Intent.createChooser(mailIntent, "Choose an Email client :"));
                            }
                            break;


                            // Opens the link with whatever app handles this URL.
                            case R.id.review: {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tv.velrovia&hl=ru")));
                            }
                            break;
                        }
                        return false;
                    }
                });


        viewPager = findViewById(R.id.viewpager);

        // The pager is set up only if the layout contains it.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }


        // A separate Retrofit client for the config; the string resource must be a base URL ending
        // in "/" or build throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_conf))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        service.getConf().enqueue(new Callback<Conf>() {
            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                // A non-2xx status goes to onFailure, which shows the failure toast.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // getDialogs must return a non-null list; an empty one simply leads to no dialog.
                ArrayList<Dialog> dialogs = response.body().getDialogs();

                // One entry is picked at random on each launch. An empty list shows no dialog.
                final Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(new Random().nextInt(dialogs.size()));

                // showDialog comes as a string. Only a case-insensitive "true" shows the dialog,
                // and any other value or null skips it. An activity already destroyed, as the one
                // that setDefaultNightMode recreates is, has no window left to show it in.
                if (dialog != null && Boolean.parseBoolean(dialog.getShowDialog())
                        && getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(dialog.getMessage()).setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    // The positive button opens the chosen dialog's link; there is
                                    // no negative button, so the user closes the dialog by
                                    // cancelling it.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.getLink())));
                                }
                            }
                    );
                    builder.setTitle(dialog.getTitle());
                    // The result of create is not used; show builds and displays its own dialog.
                    builder.create();
                    builder.show();
                }


                // The toast appears whether or not a dialog was shown, and only when the string is
                // non-empty.
                String toast = response.body().getMainToast();
                if (toast != null && toast.length() > 0) {
                    DebugLog.getInstance().showToast(getApplicationContext(), toast);
                }

            }

            @Override
            public void onFailure(Call<Conf> call, Throwable t) {
                DebugLog.getInstance().showToast(getApplicationContext(), "onFailure retrofit callback Main");
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The pager ends up with one page, the channel list.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ChannelListFragment(), "Online TV");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, added at the same index. getItem and
     * getCount read only the fragment list, so fragments must be added before setAdapter, when the
     * count is first read.
     */
    static class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a position whose fragment the
            // FragmentManager does not already hold.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

}
