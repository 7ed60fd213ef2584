/*
 * Models a curated special: its descriptive header, sections that group package names, and a list
 * of app entries. Special carries the header fields, a numeric type code and banner images. Every
 * field is package-private and exposed only through getters, with no setters.
 */
package com.brarofen.ripple.av.model;

import com.brarofen.entities.app.AppLiteInfo;
import com.brarofen.mvc.BaseModel;

import java.io.Serializable;
import java.util.List;

public class SpecialInfo implements BaseModel, Serializable
{

    public static class Special implements Serializable
    {

        /**
         * Codes for the int type field: 1 for apps, 2 for games, 3 for mixed. getType returns the
         * raw int without checking it against these codes.
         */
        public static final int TYPE_APP = 1;
        public static final int TYPE_GAME = 2;
        public static final int TYPE_MIX = 3;

        String name;
        String alias;
        String description;
        String intro;
        int type;
        Banner thumbnails;
        long downloadCount;
        long appsCount;
        boolean canInstallAll;

        /**
         * Sections hold package names only, not app objects; each section has a name and its own
         * list of packages.
         */
        List<SpecialSection> sections;

        public static class SpecialSection implements Serializable
        {

            private String name;
            private List<String> packageNames;

            public String getName()
            {
                return name;
            }

            public List<String> getPackageNames()
            {
                return packageNames;
            }
        }

        public static class Banner implements Serializable
        {
            String banner480;
            String normal;

            public String getBanner480()
            {
                return banner480;
            }

            public String getNormal()
            {
                return normal;
            }
        }

        public String getAlias()
        {
            return alias;
        }

        public long getAppsCount()
        {
            return appsCount;
        }

        /**
         * @return the name
         */
        public String getName()
        {
            return name;
        }

        /**
         * @return the description
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * @return the thumbnails
         */
        public Banner getThumbnails()
        {
            return thumbnails;
        }

        public String getThumbnail()
        {
            // Gives an empty string when no Banner is set, but a Banner whose banner480 is null
            // still yields null.
            return thumbnails == null ? "" : thumbnails.getBanner480();
        }

        /**
         * @return the downloadCount
         */
        public long getDownloadCount()
        {
            return downloadCount;
        }

        /**
         * @return the canInstallAll
         */
        public boolean isCanInstallAll()
        {
            return canInstallAll;
        }

        /**
         * @return the intro
         */
        public String getIntro()
        {
            return intro;
        }

        /**
         * @return the sections
         */

        public List<SpecialSection> getSections()
        {
            return sections;
        }

        /**
         * @return the type
         */
        public int getType()
        {
            return type;
        }

        @Override
        public String toString()
        {
            // Leaves out intro, sections and canInstallAll. Thumbnails print through Banner's
            // inherited Object toString, a class name and hash code.
            return "SpecialBean [name=" + name
                    + ", alias=" + alias
                    + ", type=" + type
                    + ", description="
                    + description
                    + ", thumbnails="
                    + thumbnails
                    + ", downloadCount="
                    + downloadCount
                    + ", appsCount="
                    + appsCount
                    + "]";
        }
    }

    /**
     * Both fields stay null unless filled from outside, and the getters return them as they are.
     */
    Special special;
    List<AppLiteInfo> apps;

    public Special getSpecial()
    {
        return special;
    }

    public List<AppLiteInfo> getApps()
    {
        return apps;
    }
}
