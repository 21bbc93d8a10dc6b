package cn.galvitra.plauncher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.galvitra.plauncher.model.AppItem;
import cn.galvitra.plauncher.model.LauncherItem;
import cn.galvitra.plauncher.model.WidgetItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LauncherDataManager {
    private static final String TAG = "LauncherDataManager";
    private static final String DATA_FILE_NAME = "launcher_data.json";
    private static final String PREFS_NAME = "launcher_prefs";
    private static final String KEY_LAST_SCREEN = "last_screen";

    private static LauncherDataManager instance;
    private Context context;
    private Gson gson;
    private List<LauncherItem> items = new ArrayList<>();
    private int currentScreen = 0;

    private LauncherDataManager(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LauncherItem.class, new LauncherItemAdapter());
        gsonBuilder.registerTypeAdapter(ComponentName.class, new ComponentNameAdapter());
        this.gson = gsonBuilder.create();

        // The default data writes only the items file, so the stored last screen survives until
        // loadPreferences reads it.
        loadData();
    }

    public static synchronized LauncherDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherDataManager(context);
        }
        return instance;
    }

    public static synchronized LauncherDataManager getInstance() {
        if (instance == null) {
            // This form needs an earlier getInstance(Context) call.
            throw new IllegalStateException("LauncherDataManager not initialized");
        }
        return instance;
    }

    public void saveData() {
        // Preprocess items to save intents as URIs
        for (LauncherItem item : items) {
            if (item instanceof AppItem) {
                AppItem appItem = (AppItem) item;
                if (appItem.getIntent() != null) {
                    appItem.setIntentUri(appItem.getIntent().toUri(0));
                }
            }
        }
        saveToFile();
        savePreferences();
    }

    public void loadData() {
        loadFromFile();
        loadPreferences();
    }

    private void saveToFile() {
        // The whole list is rewritten on every change, on the calling thread. The writer and the
        // reader use the same default charset. It is written to a temporary file first, which
        // replaces the data file only once it is complete, so a failed write keeps the old file.
        File file = new File(context.getFilesDir(), DATA_FILE_NAME);
        File tempFile = new File(context.getFilesDir(), DATA_FILE_NAME + ".tmp");
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
             OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream)) {
            // The declared element type sends every item through LauncherItemAdapter, which adds
            // the class key that loadFromFile reads back.
            gson.toJson(items, new TypeToken<ArrayList<LauncherItem>>(){}.getType(), writer);
            writer.flush();
            fileOutputStream.getFD().sync();
        } catch (IOException | JsonIOException e) {
            Log.e(TAG, "Error saving data: " + e.getMessage());
            e.printStackTrace();
            return;
        }
        if (tempFile.renameTo(file)) {
            Log.d(TAG, "Data saved to file: " + file.getAbsolutePath());
        } else {
            Log.e(TAG, "Error saving data: could not replace " + file.getAbsolutePath());
        }
    }

    private void loadFromFile() {
        File file = new File(context.getFilesDir(), DATA_FILE_NAME);
        if (!file.exists()) {
            Log.d(TAG, "Data file does not exist, creating default data");
            createDefaultData();
            return;
        }

        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))) {
            // The element type LauncherItem sends every entry through LauncherItemAdapter.
            Type listType = new TypeToken<ArrayList<LauncherItem>>(){}.getType();
            items = gson.fromJson(reader, listType);
            if (items == null) {
                // This must be assigned before createDefaultData, which calls clear() on items.
                // fromJson yields null when the file is empty.
                items = new ArrayList<>();
                createDefaultData();
            } else {
                // Remove entries that could not be recognized during deserialization
                items.removeAll(Collections.singleton(null));
            }
            Log.d(TAG, "Data loaded from file: " + items.size() + " items");
        } catch (Exception e) {
            // Entries that can't be read are dropped by LauncherItemAdapter, so this is reached
            // only when the file itself is not a JSON list, for example one cut short. The
            // default data then writes an empty list back.
            Log.e(TAG, "Error loading data, possibly due to old format. Deleting file.", e);
            file.delete(); // Delete old, possibly corrupt file
            createDefaultData(); // Create a new default set
        }
    }

    private void createDefaultData() {
        items.clear();
        // Writing the empty list means the next load finds a file. The preferences are left as
        // they are, so the stored last screen is kept.
        saveToFile();
    }

    private void savePreferences() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(KEY_LAST_SCREEN, currentScreen)
                .apply();
    }

    private void loadPreferences() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        currentScreen = prefs.getInt(KEY_LAST_SCREEN, 0);
    }

    // Getters and setters
    public List<LauncherItem> getItems() {
        return new ArrayList<>(items); // Return copy to avoid external modification
    }

    public void setItems(List<LauncherItem> items) {
        this.items.clear();
        this.items.addAll(items);
        saveData();
    }

    public void addItem(LauncherItem item) {
        items.add(item);
        saveData();
    }

    public void removeItem(LauncherItem item) {
        if (item != null) {
            removeItem(item.getId());
        }
    }

    public void removeItem(long id) {
        // Only the first item with a matching id is removed
        Iterator<LauncherItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == id) {
                iterator.remove();
                break;
            }
        }
        // Saves even when no id matched.
        saveData();
    }

    public void updateItem(LauncherItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The match is by id and the item is replaced whole. Nothing is saved when no id
            // matches.
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
                saveData();
                return;
            }
        }
    }

    /**
     * Moves one item by adjacent swaps and shifts those in between; e.g. [A,B,C,D] moved from 0 to
     * 2 becomes [B,C,A,D]. Out-of-range positions change and save nothing, while equal positions
     * still save.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && fromPosition < items.size() &&
                toPosition >= 0 && toPosition < items.size()) {

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            saveData();
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(int screen) {
        this.currentScreen = screen;
        // Only the preference is written; the items file is left as it is.
        savePreferences();
    }

    public void addApp(Context context, AppItem app) {
    }

    // Custom Gson adapter for LauncherItem serialization/deserialization
    private static class LauncherItemAdapter implements JsonSerializer<LauncherItem>, JsonDeserializer<LauncherItem> {
        /**
         * The class name is written with getCanonicalName but read back with Class.forName. The
         * two match only for top-level classes, so nested item classes would not load.
         */
        private static final String CLASS_META_KEY = "CLASS_META_KEY";

        @Override
        public LauncherItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // An entry that can't be read (not an object, an unknown class, a malformed field)
            // becomes null, which loadFromFile drops; the other entries still load.
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                JsonElement element = jsonObject.get(CLASS_META_KEY);
                // Old-format records have no class key, and the checks run in this order. An
                // object with packageName and className is taken as an app even if it also has
                // provider.
                if (element == null) { // Old format deserialization
                    if (jsonObject.has("packageName") && jsonObject.has("className")) {
                        return context.deserialize(json, AppItem.class);
                    } else if (jsonObject.has("provider")) {
                        return context.deserialize(json, WidgetItem.class);
                    } else if (jsonObject.has("appType") && jsonObject.get("appType").getAsInt() == LauncherItem.TYPE_SHORTCUT) {
                        return context.deserialize(json, AppItem.class);
                    } else {
                        // If no known old format is matched and no metadata, it's unknown.
                        return null;
                    }
                } else { // New format deserialization
                    // Deserializing with the concrete subclass does not come back into this
                    // adapter, because the adapter is registered for LauncherItem only.
                    return context.deserialize(json, Class.forName(element.getAsString()));
                }
            } catch (RuntimeException | ClassNotFoundException e) {
                Log.w(TAG, "Dropping an entry that can't be read: " + json, e);
                return null;
            }
        }

        @Override
        public JsonElement serialize(LauncherItem src, Type typeOfSrc, JsonSerializationContext context) {
            // Serializing with the runtime class writes the subclass fields and does not recurse
            // into this adapter. The class key is then added to the resulting object.
            JsonElement jsonElement = context.serialize(src, src.getClass());
            jsonElement.getAsJsonObject().addProperty(CLASS_META_KEY, src.getClass().getCanonicalName());
            return jsonElement;
        }
    }
    /**
     * A ComponentName is stored as its flattened "package/class" string, and null as JSON null.
     */
    private static class ComponentNameAdapter extends TypeAdapter<ComponentName> {
        @Override
        public void write(JsonWriter out, ComponentName value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value.flattenToString());
        }

        @Override
        public ComponentName read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String flattenedString = in.nextString();
            // Strip surrounding quotes before passing the value to unflattenFromString
            if (flattenedString != null && flattenedString.startsWith("\"") && flattenedString.endsWith("\"")) {
                flattenedString = flattenedString.substring(1, flattenedString.length() - 1);
            }
            if (flattenedString == null || flattenedString.isEmpty()) {
                return null;
            }
            // Returns null when the string has no '/' separator, so a bad value leaves the field
            // null instead of failing the load.
            return ComponentName.unflattenFromString(flattenedString);
        }
    }
}
