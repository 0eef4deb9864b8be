/*
 * Shows a city picker that loads a city list as JSON, filters it through MainActivity.CityCheck
 * and lets the user pick one city from a grid, a search suggestion or the search history. The list
 * comes from one of three sources: the static copy of an earlier response, a network POST, or a
 * file cache written after each successful POST. loadCityList fills groups, cityList, areaList and
 * city_img, then calls initData and initCity, so the search suggestions only work after a load has
 * finished. Every pick stores the name under "city" through DingdingData, sets ACTION_CHOOSE_CITY
 * as the result and finishes with a slide animation. The static fields cityJsonObject, is_init and
 * tag_index outlive the activity, so a later visit reuses the last response and reopens the last
 * selected group tab.
 */
package com.sydenex.sjtravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.AsyncHttp;
import com.sydenex.sjtravel.util.DingDingOptions;
import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel.util.DingdingDialog;
import com.sydenex.sjtravel.util.DingdingUtil;
import com.sydenex.sjtravel.util.FileHandler;
import com.sydenex.sjtravel.util.ProgressHUD;
import com.sydenex.sjtravel_japan.R;
import com.sydenex.sjtravelmodel.City;
import com.sydenex.sjtravelmodel.Common;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CityChooseActivity extends Activity {
    /**
     * Cities from the response's "list" array that pass MainActivity.CityCheck; loadCityList
     * rebuilds it on each call.
     */
    private JSONArray cityList;
    private Activity activity;
    /**
     * The response's "group" array; initData reads the "citys" array of the entry at the selected
     * tab index.
     */
    protected JSONArray groups;
    private LinearLayout tint_container;
    private ProgressHUD progressHUD;
    private EditText search_edit_text;
    
    /**
     * Static, so the last parsed response survives after this activity finishes; getCityList
     * renders from it without any I/O once is_init is true.
     */
    private static JSONObject cityJsonObject = new JSONObject();
    /**
     * Group names in the same order as groups, so a tab index selects both the label here and the
     * city array in groups.
     */
    private ArrayList<String> areaList = new ArrayList<String>();
    /**
     * Recently picked city names, loaded in onCreate and saved back through DingdingData after
     * every pick from search or history and after a clear.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    /**
     * Plain city names taken from cityList; the search box matches its prefix against these.
     */
    private ArrayList<String> citys = new ArrayList<String>();
    /**
     * Maps a city name to the first URL in its "images" array; cities with an empty array get no
     * entry.
     */
    private HashMap<String,String> city_img = new HashMap<String, String>(); // save city image
    private static Boolean is_init = false;
    private View search_containerView , historyView , tintView , cancelView;
    /**
     * Index of the selected group tab, kept static so the next load reopens the same tab.
     */
    private static int tag_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        activity = this;
        // History is loaded before any view work, so opening the search panel can render it right
        // away.
        historyList = DingdingData.loadCityArray(getApplicationContext(), historyList);
        bindClick();
        bindSearchClick();
        // Runs last because loading ends in initData, which needs the layout inflated by
        // setContentView.
        getCityList();
   }
    public void initHistoryView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.history_container);
        // Clearing first lets this be called again after a clear or a reopen without stacking
        // duplicate rows.
        linearLayout.removeAllViews();
        for (int i = 0;i<historyList.size();i++) {
            LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.item_history, null);
            TextView textView = (TextView) l.findViewById(R.id.city);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(historyList.get(i));
            textView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A pick from history appends the name again, saves the list, stores the
                    // current city and closes the picker.
                    historyList.add(((TextView)v).getText().toString());
                    DingdingData.saveCityArray(historyList);//save HistoryList Data
                    DingdingData.writeData("city",((TextView)v).getText().toString());
                    setResult(ActionCode.ACTION_CHOOSE_CITY);
                    finish();
                    // Called right after finish so the slide animation replaces the default exit
                    // transition.
                    overridePendingTransition(R.anim.in_to_top, R.anim.out_from_bottom);
                }
            });
            // Each history row is a fixed 30dp high and as wide as the container.
            linearLayout.addView(l, new LayoutParams(LayoutParams.MATCH_PARENT, DingdingUtil.dip2px(getApplicationContext(), 30)));
        }
        
    }
    public void bindSearchClick() {
        search_containerView = findViewById(R.id.search_container); 
        historyView = findViewById(R.id.historyView);
        tintView = findViewById(R.id.tintView) ;
        tint_container = (LinearLayout)findViewById(R.id.tint_container);
        cancelView = findViewById(R.id.cancel);
        search_edit_text = (EditText) findViewById(R.id.search_edit_text);
        search_edit_text.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Suggestions are cleared on every edit so that only matches for the current text
                // remain.
                tint_container.removeAllViews();
                // Empty text leaves the suggestion list empty and does not change tintView's
                // visibility.
                if (!s.toString().equals("")) {
                    for (int i=0;i<citys.size();i++) {
                        // A case-sensitive prefix match over citys: with ["ab", "ac", "b"], typing
                        // "a" adds two rows and "ab" adds one.
                        if (citys.get(i).startsWith(s.toString())) {
                            LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.item_history, null);
                            TextView textView = (TextView) l.findViewById(R.id.city);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setText(citys.get(i));
                            textView.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    historyList.add(((TextView)v).getText().toString());
                                    DingdingData.saveCityArray(historyList);//save HistoryList Data
                                    DingdingData.writeData("city",((TextView)v).getText().toString());
                                    setResult(ActionCode.ACTION_CHOOSE_CITY);
                                    finish();
                                    overridePendingTransition(R.anim.in_to_top, R.anim.out_from_bottom);
                                }
                            });
                            tint_container.addView(l, new LayoutParams(LayoutParams.MATCH_PARENT, DingdingUtil.dip2px(getApplicationContext(), 30)));
                        }
                    }
                    // Shown even when nothing matched, in which case the panel is empty.
                    tintView.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
         });
        // The empty listeners make these panels clickable, so taps on them are consumed and do not
        // reach the views beneath.
        search_containerView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        historyView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        // Declared final so the clear and open-search listeners below can both update its label.
        final TextView clear_history = (TextView) findViewById(R.id.clear_history);
        clear_history.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Saves the empty list and rebuilds the history view, which removes every row.
                historyList.clear();
                DingdingData.saveCityArray(historyList);
                initHistoryView();
                clear_history.setText("暂无搜索记录");
            }
        });
        findViewById(R.id.search_city).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {    
                // Opening search hides any leftover suggestions, shows the panel and history, then
                // focuses the box and forces the soft keyboard up.
                tintView.setVisibility(View.GONE);
                search_containerView.setVisibility(View.VISIBLE);
                if (historyList.size() != 0) {
                    initHistoryView();
                    clear_history.setText("清空历史搜索记录");
                }else {
                    clear_history.setText("暂无搜索记录");
                }
                historyView.setVisibility(View.VISIBLE);
                // The box is made focusable here before requestFocus, because requestFocus has no
                // effect on a view that cannot take focus.
                search_edit_text.setFocusable(true);
                search_edit_text.setFocusableInTouchMode(true);
                search_edit_text.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) search_edit_text.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });
        search_edit_text.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false after dropping focus leaves the editor action to the default
                // handling.
                search_edit_text.clearFocus();
                return false;
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel hides all three overlays and the keyboard; the typed text stays in the
                // box.
                tintView.setVisibility(View.GONE);
                search_containerView.setVisibility(View.GONE);
                historyView.setVisibility(View.GONE);
                search_edit_text.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_edit_text.getWindowToken(), 0);
                
            }
        });
    }
    /**
     * Builds the group names, the filtered city list and the image map, then renders the selected
     * tab, fills the search names, marks the data as loaded and hides the progress HUD. Throws if
     * "group" or "list" is absent. progressHUD must already exist, which getCityList ensures
     * before any path reaches this method.
     */
    public void loadCityList(JSONObject data) throws JSONException {

        groups = data.getJSONArray("group");
        cityList = new JSONArray();
        
        JSONArray _citys = data.getJSONArray("list");
        // A new list on each call keeps a reload from repeating the group tabs.
        areaList = new ArrayList<String>();
        for (int i = 0; i < groups.length(); i++) {
            String group = groups.getJSONObject(i).getString("group");
            areaList.add(group);
        }
        for (int j = 0; j < _citys.length(); j++) {
            String city_str = _citys.getJSONObject(j).getString("city");
            if (MainActivity.CityCheck(city_str)) {
                cityList.put(_citys.getJSONObject(j));
                Log.e("city_str", city_str);
                JSONArray img_list = _citys.getJSONObject(j).getJSONArray("images");
                if (img_list.length() > 0) {
                    // Only the first image is kept, as a string, for the grid thumbnail.
                    city_img.put(city_str, img_list.get(0).toString());
                }
            }
        }
        // Uses the remembered tab rather than 0, so returning to the picker reopens the last
        // group.
        initData(tag_index);
        initCity();
        is_init = true;
        progressHUD.hide();
    }
    /**
     * Fallback used when the network is unavailable or the response is unusable: it parses
     * city_list.data from the app cache directory. If the file is missing or does not parse, only
     * the HUD is hidden and no list is drawn.
     */
    public void getCacheCityList() {
        String cacheDataDirPath = StorageUtils
                .getOwnCacheDirectory(getApplicationContext(), Common.CACHE_PATH + "/DataCache/").getAbsolutePath();
        final File cacheListDataFile = new File(cacheDataDirPath + "/city_list.data");
        if (cacheListDataFile.exists()) {
            try {
                cityJsonObject = new JSONObject(
                        FileHandler.read(new File(cacheDataDirPath + "/city_list.data")));
                loadCityList(cityJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                progressHUD.hide();
            }
        }else {
            progressHUD.hide();
            Log.e("getCacheCityList", "city list cache is missing");
        }
    }
    /**
     * Shows the HUD first because every path that follows hides it, either in loadCityList or in
     * getCacheCityList.
     */
    public void getCityList() {
		progressHUD = ProgressHUD.show(activity, "", true, true,null);
        String cacheDataDirPath = StorageUtils
                .getOwnCacheDirectory(getApplicationContext(), Common.CACHE_PATH + "/DataCache/").getAbsolutePath();
        final File cacheListDataFile = new File(cacheDataDirPath + "/city_list.data");
		// A previous load in this process already parsed the list, so it is rendered from the
		// static copy with no network or file access.
		if (is_init) {
			Log.e("cache", "hit cache success");
			try {
				loadCityList(cityJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (DingdingUtil.isNetworkAvailable(activity)) {
			// Posts the JSON body from City.sendPostCityList; the callbacks run on the thread that
			// owns the handler.
			AsyncHttp.post(this, City.CITY_LIST_URL, City.sendPostCityList(),
					"application/json", new BaseJsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String rawJsonData, Object errorResponse) {
                            // On failure the cached file is tried before the toast, so earlier
                            // data can still appear.
                            getCacheCityList();
							DingdingDialog.showToast(getApplicationContext(),
									"网络连接失败");
							try {
								// Rethrowing inside a try only serves to print the error's stack
								// trace.
								throw error;
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							try {
								// Parsing and rendering happen before the cache write, so a
								// response that fails to parse goes to the cache instead and the
								// return skips overwriting the file.
								cityJsonObject = new JSONObject(rawJsonResponse);
								loadCityList(cityJsonObject);
								is_init = true;
							} catch (JSONException e) {
                                getCacheCityList();
								e.printStackTrace();
								return;
							}
					        try {    
					            // Each successful response replaces the whole cache file with the
					            // raw bytes in the platform default charset.
					            FileOutputStream fout = new FileOutputStream(cacheListDataFile);    
					            byte [] bytes = rawJsonResponse.getBytes();    
					            fout.write(bytes);    
					            fout.close();    
					         }    				       
					         catch(FileNotFoundException e){    
					            e.printStackTrace();    
					        } 				       
					         catch(IOException e){    
					            e.printStackTrace();    
					        }   
						}

						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure)
								throws Throwable {
							// Returning null means the response argument of onSuccess is always
							// null here; only rawJsonResponse is used.
							return null;
						}

					});
		} else {
            // Offline: renders from the file cache, then shows a toast.
            getCacheCityList();
			DingdingDialog.showToast(getApplicationContext(), "无法连接至网络");
		}
		
	}

    public void bindClick() {
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button leaves only once a city has been stored; otherwise a dialog asks
                // the user to choose one.
                if (!DingdingData.getData("city", activity).equals("")) {
                    setResult(ActionCode.ACTION_BACK);
                    finish();
                    overridePendingTransition(R.anim.in_to_top, R.anim.out_from_bottom);
                }else {
                    DingdingDialog.popDialogMessage(activity, "请选择感兴趣的城市", null, "立即选择", true);
                }
            }

        });
    }
    /**
     * Appends to citys without clearing it, copying the names of the filtered cityList that
     * loadCityList built.
     */
    public void initCity() {
        for (int i = 0; i < cityList.length(); i++) {
            try {
                String city_str = cityList.getJSONObject(i).getString("city");
                citys.add(city_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void initData(int tag) {
        // With a country code other than "all", the grouped view is hidden and a single scrolling
        // list with one large item per city is shown instead.
        if (!Common.COUNTRY_CODE.equals("all")) {
            Log.e("app split", "split");
            findViewById(R.id.layout1).setVisibility(View.GONE);
            findViewById(R.id.city_list_scrollview).setVisibility(View.VISIBLE);
            LinearLayout city_layout = (LinearLayout) findViewById(R.id.city_list_layout);
            for (int index = 0; index < cityList.length(); index++) {
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_city_big, null);
                ImageView img = (ImageView) item.findViewById(R.id.image);
                String c_name = "";
                try {
                    c_name = cityList.getJSONObject(index).getString("city");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("city name ", c_name);
                // The English name used to locate the bundled image comes from
                // MainActivity.city_index, looked up by the Chinese city name.
                JSONObject local_city = MainActivity.city_index.get(c_name);
                final String name = c_name;
                String name_en = "";
                try {
                    name_en = local_city.getString("name_en");
                } catch (JSONException e) {
                    e.printStackTrace();
                }              
                InputStream is = null;
                try {
                    is = getResources().getAssets().open("city_list_image/" + name_en + ".png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BackwardSupportUtil.BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                img.setImageBitmap(bitmap);
                item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike search and history picks, this stores the city without adding it
                        // to historyList.
                        DingdingData.writeData("city", name);
                        setResult(ActionCode.ACTION_CHOOSE_CITY);
                        finish();
                        overridePendingTransition(R.anim.in_to_top, R.anim.out_from_bottom);

                    }
                });
                city_layout.addView(item);
            }
        } else {
            // Remembered in the static field, so both tab clicks and later loads reopen this
            // group.
            tag_index = tag;

            LinearLayout container1 = (LinearLayout) findViewById(R.id.container1);
            RelativeLayout container2 = (RelativeLayout) findViewById(R.id.container2);
            // Both containers are emptied because a tab click calls initData again and redraws the
            // tabs and the grid.
            container1.removeAllViews();
            container2.removeAllViews();
            for (int i = 0; i < areaList.size(); i++) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        DingdingUtil.dip2px(getApplicationContext(), 55));
                TextView textView = new TextView(getApplicationContext());
                textView.setTextColor(getColor(R.color.text_dark));
                textView.setText(areaList.get(i));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundColor(getColor(R.color.panel));
                // Each tab is 55dp tall with the panel color; only the selected index gets a white
                // background.
                if (tag == i) {
                    textView.setBackgroundColor(Color.WHITE);
              } 
                // The tab's index is stored as its tag, which the click listener reads back to
                // redraw with that group.
                textView.setTag(i);
                textView.setOnClickListener(new OnClickListener() {
    
                    @Override
                    public void onClick(View v) {
                        initData((Integer) v.getTag());
                    }
                });
                container1.addView(textView);
            }
    
            JSONArray jsonArray = new JSONArray();
    
            try {
                // The group's city names are filtered through CityCheck again, so only allowed
                // cities reach the grid.
                JSONArray _citys = groups.getJSONObject(tag).getJSONArray("citys");
                for (int j = 0; j < _citys.length(); j++) {
                    if (MainActivity.CityCheck(_citys.getString(j))) {
                        jsonArray.put(_citys.get(j));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONArray finalJsonArray = jsonArray;
            // Usable width is the display width minus 30dp. Example: at 1080px wide and density 3,
            // that is 1080 - 90 = 990.
            int SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth() - DingdingUtil.dip2px(getApplicationContext(), 30);
            int margin_size = DingdingUtil.dip2px(getApplicationContext(), 10);
            // Example with 990: image_size = 990*23/64 = 355px, and margin_size is 10dp = 30px.
            int image_size = SCREEN_WIDTH*23/64;
            // two-column grid: odd items go to the right column
            for (int j = 0; j < jsonArray.length(); j++) {
                RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_city, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(image_size, image_size);
                if (j % 2 == 1) {
                    // Right-column offset with the same numbers: 990/32 = 30, times 23 = 690,
                    // halved = 345, plus 30 gives 375px.
                    layoutParams.leftMargin = SCREEN_WIDTH / 32 * 23 / 2 +margin_size;
                }
                // Row j/2 moves down one image plus one margin per row: for j = 3, 1*(355+30)+30 =
                // 415px.
                layoutParams.topMargin = j / 2 * (image_size + margin_size) + margin_size;
                layoutParams.bottomMargin = margin_size;
                TextView textView = (TextView) relativeLayout.findViewById(R.id.city_name);
                ImageView imgView = (ImageView) relativeLayout.findViewById(R.id.city_img);
                try {
                    String city_str = jsonArray.getString(j);
                    textView.setText(city_str);
                    if (city_img.containsKey(city_str)) {
                        String img_url = city_img.get(city_str);
                        // The size is added to the URL as a suffix built from image_size, and a
                        // placeholder shows while the image loads; cities without an image entry
                        // keep the layout's default.
                        ImageLoader.getInstance().displayImage(String.format("%s@%dw_%dh_100q", img_url, image_size, image_size), imgView, DingDingOptions.options_placeholder1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The position j is stored as the tag, so the click indexes finalJsonArray, which
                // holds the same filtered names as the grid.
                relativeLayout.setTag(j);
                relativeLayout.setLayoutParams(layoutParams);
                relativeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DingdingData.writeData("city", finalJsonArray.getString((Integer) v.getTag()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setResult(ActionCode.ACTION_CHOOSE_CITY);
                        finish();
                        overridePendingTransition(R.anim.in_to_top, R.anim.out_from_bottom);
                    }
                });
                container2.addView(relativeLayout);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key follows the same rule as the back button. It returns false
            // while the dialog is shown and true after finishing; other keys go to the superclass.
            if (!DingdingData.getData("city", activity).equals("")) {
                setResult(ActionCode.ACTION_BACK);
                finish();
                overridePendingTransition(R.anim.in_to_top, R.anim.out_from_bottom);
            }else {
                DingdingDialog.popDialogMessage(activity, "请选择感兴趣的城市", null, "立即选择", true);
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }  
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent calls in onResume and onPause are paired to record how long this
        // screen is in view for Umeng analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
