/*
 * Application subclass holding one public string, set to a fixed value when the process starts and
 * read through getname.
 */
package cn.galvitra.plauncher;

import android.app.Application;

public class Myapplication extends Application {

    public String nameString;

    @Override
    public void onCreate() {
        super.onCreate();
        setname("英雄联盟");
    }

    public void setname(String name) {
        nameString = name;
    }

    public String getname() {
        return nameString;
    }

}
