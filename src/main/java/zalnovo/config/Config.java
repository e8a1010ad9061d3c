package zalnovo.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Settings of the program, kept in config.properties in the working directory, with the locations
 * of the feed (RSS) URL list and the mylist list beside it.
 */
public class Config {

    private static final File CONFIG_FILE = new File("config.properties");
    private static final File FEED_URL_FILE = new File("feedurl.txt");
    private static final File MYLIST_CONFIG_FILE = new File("mylist.txt");
    private static Config instance;

    static {
        // A value is kept whole: by default a comma would split it into a list, and only its
        // first part would be read back.
        AbstractConfiguration.setDefaultListDelimiter('\0');
    }

    private final PropertiesConfiguration properties = new PropertiesConfiguration();

    /** 設定ファイルを読む */
    private Config() {
        try {
            // The edit buttons open these two, and the system editor refuses a missing file.
            FEED_URL_FILE.createNewFile();
            MYLIST_CONFIG_FILE.createNewFile();
            if (CONFIG_FILE.exists()) {
                this.properties.load(CONFIG_FILE);
            }
        } catch (IOException | ConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The one shared instance, loaded on first use. */
    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public static File getConfigfile() {
        return CONFIG_FILE;
    }

    public static File getFeedUrlFile() {
        return FEED_URL_FILE;
    }

    public static File getMylistConfigFile() {
        return MYLIST_CONFIG_FILE;
    }

    public String getNicoMail() {
        return this.properties.getString("nicovideo.mail", "");
    }

    public String getNicoPassword() {
        return this.properties.getString("nicovideo.password", "");
    }

    public boolean needProxy() {
        return this.properties.getBoolean("proxy.use", false);
    }

    public String getProxyHost() {
        return this.properties.getString("proxy.host", "");
    }

    public String getProxyPort() {
        return this.properties.getString("proxy.port", "");
    }

    /** The history DB file, inside the directory held under path.db. */
    public String getDbFile() {
        return Paths.get(this.properties.getString("path.db", "db"), "history.db").toString();
    }

    public String getSrcSaveDir() {
        return this.properties.getString("path.savefile", "flv");
    }

    public String getFileNamePattern() {
        return this.properties.getString("savefilename.pattern", "{id}{low}_{title}");
    }

    public int getWaitTime() {
        return this.properties.getInt("download.wait", 3);
    }

    public int getMaxRetry() {
        return this.properties.getInt("download.retry", 3);
    }

    public boolean needLowFile() {
        return this.properties.getBoolean("download.low", false);
    }

    /** Puts every key of p into the settings and writes config.properties. */
    public synchronized void updateConfigFile(PropertiesConfiguration p) throws ConfigurationException {
        Iterator<String> keys = p.getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            this.properties.setProperty(key, p.getProperty(key));
        }
        this.properties.save(CONFIG_FILE);
    }
}
