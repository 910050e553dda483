/*
 * Stores SDK state in one private SharedPreferences file: the auth token, counters, flags, the
 * current product, a device id and several space-separated lists. The add methods write the
 * suggestion lists: check-pack pairs, duration pairs with expiry times, and always-ok ids. These
 * are read back as maps or lists, pruned by applyServerSuggestions and combined by
 * getDoneSuggestions. Every writer commits at once through a single editor created in the
 * constructor. Values are split on single spaces, so stored ids and names must not contain spaces.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import ir.tapsell.tapselldevelopersdk.services.tokenhelper.StoredToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TapsellPreferences {

    /**
     * Kept for the installed-package query in getDoneSuggestions.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is reused by every setter, and each setter calls commit, so each change is
     * written synchronously before the setter returns.
     */
    private SharedPreferences.Editor editor;

    private static TapsellPreferences instance;

    public TapsellPreferences(Context context) {
        this.prefs = context.getSharedPreferences("tapselldata",Activity.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.context = context;
    }

    /**
     * Created lazily; later calls ignore their context argument and keep the first one.
     */
    public static TapsellPreferences getInstance(Context context){
        if(instance == null)
            instance = new TapsellPreferences(context);
        return instance;
    }

    private String generateId(){
        // "G" followed by a signed 64-bit number in decimal, so the id may be "G-" followed by
        // digits.
        return "G" + UUID.randomUUID().getMostSignificantBits();
    }

    public StoredToken getToken(){
        // Missing entries come back as null strings and a zero time difference.
        return new StoredToken(prefs.getString("newKey",null),
            prefs.getString("validityDate",null),
            prefs.getLong("tDiff",0));
    }


    public void setUserTapCoin(int coin){
        // The value is stored as given; getUserTapCoin returns 0 until it is set.
        editor.putInt("usertapcoin",coin);
        editor.commit();
    }

    public void setLastMessageGet(long lastTime){
        editor.putLong("lastmessageget",lastTime);
        editor.commit();
    }

    /**
     * Writes the three token fields under the same keys getToken reads back.
     */
    public void setToken(StoredToken token){
        editor.putLong("tDiff",token.getTimeDiff());
        editor.putString("validityDate",token.getValidityDate());
        editor.putString("newKey", token.getKey());
        editor.commit();
    }

    public void setDirect(Boolean isDiret){
        editor.putBoolean("isDirect",isDiret);
        editor.commit();
    }

    public boolean isDirect(){
        return prefs.getBoolean("isDirect",false);
    }

    public void hideSku(String sku){
        // Empty storage splits into one empty string, so the emptiness check below keeps "" out of
        // the set.
        String hiddens = prefs.getString("hiddenskus","");
        String[] hidden = hiddens.split(" ");
        Set<String> hiddenSet = new HashSet<>();
        if(!hiddens.equals("")) {
            for (int i = 0; i < hidden.length; i++) {
                hiddenSet.add(hidden[i]);
            }
        }
        // Only an unknown sku is appended: "a b" plus "c" becomes "a b c", while adding "a" again
        // writes nothing.
        if(!hiddenSet.contains(sku)){
            if(!hiddens.equals(""))
                hiddens += " ";
            hiddens += sku;
            editor.putString("hiddenskus",hiddens);
            editor.commit();
        }
    }

    public void addDurationPassed(String suggestionId,long durationMilli){
        String data = prefs.getString("durationpassed","");
        // An empty store gets no leading space, so the list still splits cleanly into pairs.
        if(!data.equals(""))
            data += " ";
        // Stores the suggestion id then absolute expiry in epoch millis, e.g. now 1000 plus 500
        // gives "id 1500". Duplicates are appended rather than replaced.
        data += suggestionId + " " + ((new Date().getTime() + durationMilli) + "");
        editor.putString("durationpassed",data);
        editor.commit();
    }

    /**
     * The stored string is pairs "suggestionId package". It is rebuilt keyed by package, so only
     * one suggestion id per package survives, and a new pair is added only for an unknown package.
     */
    public void addCheckPack(String suggestionId, String packageName){
        String data = prefs.getString("checkpack","");
        String[] dataSplit = data.split(" ");
        Map<String,String> dataSet = new HashMap<>();
        // An empty store splits into one element and is skipped. Keyed by package, a later pair
        // overwrites an earlier one, so "s1 p1 s2 p1" yields {p1=s2}.
        if(dataSplit.length >= 2)
            for (int i = 0 ; i < dataSplit.length; i+=2)
                dataSet.put(dataSplit[i+1],dataSplit[i]);
        // Rewritten in hash-map order, so the stored order of pairs is not preserved.
        data = "";
        for (Map.Entry<String,String> entry : dataSet.entrySet()){
            if(!data.equals(""))
                data += " ";
            data += entry.getValue();
            data += " ";
            data += entry.getKey();
        }
        // A known package keeps its existing suggestion id, and the new id is dropped.
        if(!dataSet.containsKey(packageName)){
            if(!data.equals(""))
                data += " ";
            data += suggestionId;
            data += " ";
            data += packageName;
        }
        editor.putString("checkpack",data);
        editor.commit();
    }

    public boolean isSkuHidden(String sku, Context context){
        boolean shouldHide = false;
        String hiddens = prefs.getString("hiddenskus","");
        String[] hidden = hiddens.split(" ");
        // Exact token match, so a stored "ab" does not hide "a".
        for (int i = 0;i < hidden.length;i++)
            if(hidden[i].equals(sku)){
                shouldHide = true;
                break;
            }
        return shouldHide;
    }

    public String getImei(){
        // Generated once and stored, so later calls return the same id until the data is cleared.
        String imei = prefs.getString("imei", "");
        if(imei.equals("")){
            imei = generateId();
            editor.putString("imei", imei);
            editor.commit();
        }
        return imei;
    }

    public void unhideSku(String sku){
        String hiddens = prefs.getString("hiddenskus","");
        String[] hidden = hiddens.split(" ");
        Set<String> hiddenSet = new HashSet<>();
        for (int i = 0; i < hidden.length; i++)
            hiddenSet.add(hidden[i]);
        // Removing an absent sku still rewrites the list, in hash-set order.
        hiddenSet.remove(sku);
        hiddens = "";
        for (String s : hiddenSet){
            if(!hiddens.equals(""))
                hiddens += " ";
            hiddens += s;
        }
        editor.putString("hiddenskus",hiddens);
        editor.commit();
    }

    public long getLastMessageGet(){
        // Zero when never set; MessageCheckThread puts this value into its request URL.
        return prefs.getLong("lastmessageget",0);
    }

    public void addAlwaysOkId(String alwaysokid){
        String ids = prefs.getString("alwaysokids","");
        // Appended without a duplicate check, so the same id can appear more than once.
        if(!ids.equals(""))
            ids += " ";
        ids += alwaysokid;
        editor.putString("alwaysokids",ids);
        editor.commit();
    }

    public int getUserTapCoin(){
        return prefs.getInt("usertapcoin",0);
    }

    /**
     * Accepts a bracketed comma list such as "[a, b]". Each suggestion id the server names is
     * removed from the first store that holds it: check-pack, then duration, then always-ok. The
     * rest are written back.
     */
    public void applyServerSuggestions(String serverSuggestions){
        Set<String> suggestionIdsInServer = new HashSet<>();
        // Brackets are removed wherever they occur, and items are split on commas with any
        // surrounding whitespace, e.g. "[a, b ,c]" gives a, b and c.
        String serverPure = serverSuggestions.replace("[","").replace("]","");
        List<String> items = Arrays.asList(serverPure.split("\\s*,\\s*"));
        for (String item : items)
            suggestionIdsInServer.add(item);
        Map<String,String> checkPackMap = getCheckPackMap();
        Map<String,String> durationMap = getDurationPassedMap();
        List<String> alwaysOkIs = getAlwaysOkIds();
        Set<String> alwaysSet = new HashSet<>();
        for (String id : alwaysOkIs)
            alwaysSet.add(id);
        for (String suggestionId : suggestionIdsInServer){
            // The continue makes removal exclusive, so an id found in check-pack stays in the
            // duration and always-ok stores.
            if(checkPackMap.containsKey(suggestionId)){
                checkPackMap.remove(suggestionId);
                continue;
            }
            if(durationMap.containsKey(suggestionId)){
                durationMap.remove(suggestionId);
                continue;
            }
            // An id found in none of the three stores is ignored.
            if(alwaysSet.contains(suggestionId))
                alwaysSet.remove(suggestionId);
        }
        // Each store is rebuilt as id then value, the order addDurationPassed and addCheckPack
        // use, so the map getters read it back the same way.
        String durations = "";
        for (Map.Entry<String,String> entry : durationMap.entrySet()){
            if(!durations.equals(""))
                durations += " ";
            durations += entry.getKey();
            durations += " ";
            durations += entry.getValue();
        }
        editor.putString("durationpassed",durations);
        editor.commit();
        String check = "";
        for (Map.Entry<String,String> entry : checkPackMap.entrySet()){
            if(!check.equals(""))
                check += " ";
            check += entry.getKey();
            check += " ";
            check += entry.getValue();
        }
        editor.putString("checkpack",check);
        editor.commit();
        String always = "";
        for (String id : alwaysSet){
            if(!always.equals(""))
                always += " ";
            always += id;
        }
        editor.putString("alwaysokids",always);
        editor.commit();
    }

    public List<String> getAlwaysOkIds(){
        List<String> list = new ArrayList<>();
        String alwayses = prefs.getString("alwaysokids","");
        String[] alwaysSplit = alwayses.split(" ");
        // A stored string shorter than two characters, including the empty one, gives an empty
        // list.
        if(prefs.getString("alwaysokids","").length() < 2)
            return new ArrayList<>();
        for (int i = 0; i < alwaysSplit.length; i++)
            list.add(alwaysSplit[i]);
        return list;
    }

    public void setCurrentProduct(String sku){
        editor.putString("current-product",sku);
        editor.commit();
    }

    public Map<String,String> getCheckPackMap(){
        Map<String,String> result = new HashMap<>();
        String data = prefs.getString("checkpack","");
        String[] dataSplit = data.split(" ");
        // Integer division drops an unpaired trailing token; an empty store splits to length 1 and
        // so gives no entries.
        for (int i = 0; i < dataSplit.length / 2; i++){
            result.put(dataSplit[i*2],dataSplit[i*2 + 1]);
        }
        return result;
    }

    public void setDeveloperKey(String key){
        editor.putString("developer-key",key);
        editor.commit();
    }

    public Map<String,String> getDurationPassedMap(){
        Map<String,String> map = new HashMap<>();
        String durationData = prefs.getString("durationpassed","");
        String[] durations = durationData.split(" ");
        // Same pairing as getCheckPackMap: the id, then the expiry time as text.
        for (int i = 0; i < durations.length / 2; i++)
            map.put(durations[i*2],durations[i*2 + 1]);
        return map;
    }

    public Map<String,Object> getDoneSuggestions(){
        Map<String,Object> result = new HashMap<>();
        Map<String,String> checkPackMap = getCheckPackMap();
        Map<String,String> durationMap = getDurationPassedMap();
        List<String> doneSuggestions = new ArrayList<>();
        doneSuggestions.addAll(getAlwaysOkIds());
        // Names of the packages the package manager reports as installed, matched against the
        // check-pack package names.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        List<String> packagesName = new ArrayList<>();
        for (PackageInfo info : packs)
            packagesName.add(info.packageName);
        for (Map.Entry<String,String> entry : checkPackMap.entrySet())
            if(packagesName.contains(entry.getValue()))
                doneSuggestions.add(entry.getKey());
        // A duration entry counts as done once its stored expiry is before the current time, e.g.
        // 1500 is done at 1501.
        for (Map.Entry<String,String> entry : durationMap.entrySet())
            if(Long.parseLong(entry.getValue()) < new Date().getTime())
                doneSuggestions.add(entry.getKey());
        // Returned as a one-key map whose value is the list; an id appears twice if it sits in
        // more than one store and qualifies in each.
        result.put("doneSuggestions",doneSuggestions);
        return result;
    }

    public void setTutorialFinished(){
        editor.putBoolean("tutorial-finished",true);
        editor.commit();
    }

    public boolean isTutorialFinished(){
        return prefs.getBoolean("tutorial-finished",false);
    }

    public String getCurrentProduct(){
        // Null when no product is set; hasCurrentProduct checks the same key.
        return prefs.getString("current-product",null);
    }

    public String getDeveloperKey(){
        // "no-key" is returned when no developer key was saved.
        return prefs.getString("developer-key","no-key");
    }

    public void clearCurrentProduct(){
        editor.remove("current-product");
        editor.commit();
    }

    public boolean hasCurrentProduct(){
        return prefs.contains("current-product");
    }

}
