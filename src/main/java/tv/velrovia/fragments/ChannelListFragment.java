package tv.velrovia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import tv.velrovia.DebugLog;
import tv.velrovia.R;
import tv.velrovia.activities.ChannelDetailActivity;
import tv.velrovia.api.ApiService;
import tv.velrovia.model.Channel;
import tv.velrovia.model.Conf;
import tv.velrovia.model.CurShow;

/**
 * Channel list built from the config. The adapter is attached only after the config request, and
 * then the current-shows request, have finished.
 */
public class ChannelListFragment extends Fragment {


    /**
     * These fields are static, so they are shared by every instance and keep the last loaded data
     * after the fragment is recreated. This path stays empty until a config response arrives.
     */
    private static String tvProgramPath = "";

    private RecyclerView recyclerView;
    //array list для хранения объектов Channel, которые приходят из json-a с конфигом
    private static ArrayList<Channel> channels = new ArrayList<>();
    //массив для хранения объектов CurrentShow, которые содержат инфо о программе, которая идет на канале сейчас
    private static List<CurShow> currentShows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_chanels_list, container, false);


        // The requests are chained because the config supplies the base URL of the schedule
        // service. The second Retrofit instance can only be built inside this callback.
        final Retrofit retrofitConf = new Retrofit.Builder().baseUrl(getString(R.string.base_url_conf)).addConverterFactory(GsonConverterFactory.create()).build();
        final ApiService requestConf = retrofitConf.create(ApiService.class);

        //тут получаем Conf Object из json файла конфига
        requestConf.getConf().enqueue(new Callback<Conf>() {
            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }


                //получаем список каналов
                channels = response.body().getChannels(); //channels

                //теперь получаем программу телеканала
                final Retrofit retrofit = new Retrofit.Builder().baseUrl(response.body().getTvProgramPath()).addConverterFactory(GsonConverterFactory.create()).build();
                final ApiService requestCurShows = retrofit.create(ApiService.class);
                // Kept so the click handler can pass the schedule base URL to the detail screen.
                tvProgramPath = response.body().getTvProgramPath();

                requestCurShows.getCurrentShows().enqueue(new Callback<List<CurShow>>() {
                    @Override
                    public void onResponse(Call<List<CurShow>> call, Response<List<CurShow>> response) {
                        // Arrives after the fragment is gone when the activity was rotated or
                        // closed first, with no context left to build the list in.
                        if (!isAdded()) {
                            return;
                        }
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }

                        currentShows = response.body();
                        SetupRecyclerView(recyclerView);
                    }

                    @Override
                    public void onFailure(Call<List<CurShow>> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        DebugLog.getInstance().log("onFailure. Something wrong" + t.getMessage());
                        Toast.makeText(getActivity(), "onFailure. Something wrong " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        // The adapter is still attached so channels are listed. currentShows keeps
                        // its previous contents, which is an empty list on first load, so rows get
                        // no show name or progress from this request.
                        SetupRecyclerView(recyclerView);
                    }
                });
            }

            @Override
            public void onFailure(Call<Conf> call, Throwable t) {
                DebugLog.getInstance().log("onFailure. Something wrong " + t.getMessage());
            }
        });


        // Returned empty. The adapter is set later from the Retrofit callbacks, which run on the
        // main thread on Android.
        return recyclerView;
    }


    //здесь происходит назначение адаптера для RecyclerView
    private void SetupRecyclerView(RecyclerView recyclerView) {

        // Each call installs a new layout manager and adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new ChannelAdapter(getContext(), channels));
    }

    //теперь надо объявить ViewHolder для хранения ссылок на единичные элементы View в списке и собственно адаптер
    public static class ChannelAdapter extends RecyclerView.Adapter {

        private final TypedValue typedValue = new TypedValue();
        private int backgroundResId;
        private Context context;

        /**
         * Rows and the count come from the static channels list rather than items, so the adapter
         * reflects whatever that list holds when queried.
         */
        public ChannelAdapter(Context context, ArrayList<Channel> items) {

            this.context = context;
            // Resolves the theme's selectableItemBackground to a resource id that is set as every
            // row's background for touch feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            backgroundResId = typedValue.resourceId;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        //holder в методе bindChannel у нас уже тот ChannelViewHolder, котрый был создан в onCreateViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Follows the static list, which is replaced wholesale by each config response.
            return channels.size();
        }


        public ChannelViewHolder inflateItemView(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chanel_item, parent, false);

            itemView.setBackgroundResource(backgroundResId);
            return new ChannelViewHolder(itemView);
        }

        public void bindChannel(final ChannelViewHolder holder, final int position) {


            holder.channelNameView.setText(channels.get(position).getName());

            //матчим имя канала с именем канала, к которому привязано отображаемое шоу
            String tempName = channels.get(position).getShowId();

            // A recycled row is cleared first, so a channel without a current show shows none.
            holder.showNameView.setText("");
            holder.progressBar.setProgress(0);

            //теперь, если совпали имена, отображаем в TextView: имя канала, имя текущего шоу, прогресс просмотра шоу
            for (CurShow curShow : currentShows) {

                // A channel's tv_show_id is compared with a show's nameChannel. Channels without
                // an id and null entries never match.
                if (tempName != null && curShow != null && tempName.equals(curShow.getChannelName())) {
                    holder.channelNameView.setText(channels.get(position).getName()); //отображаем имя канала
                    holder.showNameView.setText(curShow.getShowName()); //отображаем имя текущего шоу на канале
                    holder.progressBar.setProgress(curShow.getProgress()); //отображаем прогресс выведения текущего шоу
                }
            }

            // The listener is replaced on each bind. It reads the channel at the captured position
            // when clicked.
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Context context = v.getContext();
                    Intent intent = new Intent(context, ChannelDetailActivity.class);
                    intent.putExtra("id", channels.get(position).getShowId());
                    intent.putExtra("name", channels.get(position).getName());
                    intent.putExtra("path", channels.get(position).getPath());
                    intent.putExtra("path_dvr", channels.get(position).getDvrPath()); //path for rewinding
                    // The base URL from the config, not a full schedule address.
                    intent.putExtra("tv_program_path", tvProgramPath);
                    intent.putExtra("image", channels.get(position).getImage());

                    context.startActivity(intent);
                }
            });


            RequestOptions options = new RequestOptions();

            Glide.with(holder.avatarView.getContext())
                    .load(channels.get(position).getImage())
                    .apply(options.circleCrop())
                    .into(holder.avatarView);
        }

        //реализация абстрактного ViewHolder, который содержит все внутренние вью элемента списка
        public static class ChannelViewHolder extends RecyclerView.ViewHolder {

            public final View rootView;
            public final ImageView avatarView;
            public final TextView channelNameView;
            public final TextView showNameView;
            public final ProgressBar progressBar;


            /**
             * Views are looked up once per holder, so binding does not search the hierarchy again.
             */
            public ChannelViewHolder(View view) {
                super(view);

                rootView = view;
                avatarView = view.findViewById(R.id.avatar);
                channelNameView = view.findViewById(R.id.channel_name);
                showNameView = view.findViewById(R.id.tv_show_name);
                progressBar = view.findViewById(R.id.tv_show_progress);

            }

            @Override
            public String toString() {
                return super.toString() + " '" + channelNameView.getText();
            }
        }
    }
}
