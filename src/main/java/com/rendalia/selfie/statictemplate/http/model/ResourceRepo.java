/*
 * Gson model of a paged template-list response. The envelope holds c, m and t plus a Body read
 * from the key "d", and Body carries paging counters and the BeanInfo list. Fields without
 * @SerializedName match by their own names. Accessors only read and write fields with no checks,
 * so an absent key leaves an int at 0 and an object null.
 */
package com.rendalia.selfie.statictemplate.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceRepo {

    /**
     * Read from the JSON key "c". It is 0 when the key is absent, which cannot be told apart from
     * a sent 0.
     */
    private int c;
    /**
     * Declared as Object, so Gson builds whatever the JSON holds: a String, a Boolean, a Double
     * for any number, a List, or a map for a JSON object.
     */
    @SerializedName("m")
    private Object m;
    /**
     * The JSON key is "d", not "body". Because of the annotation, renaming the field does not
     * change this mapping.
     */
    @SerializedName("d")
    private Body body;
    /**
     * Read from the JSON key "t", and 0 when it is absent.
     */
    private int t;

    /**
     * Null when the response has no "d" key or "d" is JSON null.
     */
    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public Object getM() {
        return m;
    }

    public void setM(Object m) {
        this.m = m;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    /**
     * The paging block. currPage, pageSize, totalCount and totalPage are stored as sent, with no
     * check that they agree with each other or with the list size.
     */
    public static class Body {

        private int currPage;
        /**
         * Filled from the key "list", while the accessors are named getList and setList. The field
         * name templateList never appears in the JSON.
         */
        @SerializedName("list")
        private List<BeanInfo> templateList;
        private int pageSize;
        private String suffix;
        private int totalCount;
        private int totalPage;

        public int getCurrPage() {
            return currPage;
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }

        /**
         * Returns the list Gson built, not a copy. It is null when "list" was missing.
         */
        public List<BeanInfo> getList() {
            return templateList;
        }

        public void setList(List<BeanInfo> templateList) {
            this.templateList = templateList;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        /**
         * One template entry. The annotated fields name their key explicitly, and the key matches
         * the field name, so the annotation only pins the mapping if the field is renamed.
         */
        public static class BeanInfo {

            /**
             * Numeric codes such as category, lockType, status, strategy, subscriptType and
             * tipType are passed through as raw ints. This class gives them no meaning.
             */
            private int appId;
            /**
             * aspectRatio, resImageNum and videoRatio are kept as the strings that were sent, and
             * nothing in this class parses them.
             */
            private String aspectRatio;
            private int category;
            @SerializedName("description")
            private String description;
            @SerializedName("fileName")
            private String fileName;
            @SerializedName("groupName")
            private String groupName;
            @SerializedName("iconUrl")
            private String iconUrl;
            private int id;
            private int isRecommend;
            private int lockType;
            /**
             * Declared as int, so a JSON number beyond the int range makes Gson fail the whole
             * parse.
             */
            private int packageSize;
            @SerializedName("packageUrl")
            private String packageUrl;
            private int priority;
            private String resImageNum;
            /**
             * Typed Object like m, so a JSON number arrives as a Double. Callers must check the
             * runtime type before casting.
             */
            @SerializedName("resourceCount")
            private Object resourceCount;
            private int resourceType;
            private int status;
            private int strategy;
            private int subscriptType;
            private int tipType;
            private String videoRatio;
            private String videoResUrl;

            public int getAppId() {
                return appId;
            }

            public void setAppId(int appId) {
                this.appId = appId;
            }

            public String getAspectRatio() {
                return aspectRatio;
            }

            public void setAspectRatio(String aspectRatio) {
                this.aspectRatio = aspectRatio;
            }

            public int getCategory() {
                return category;
            }

            public void setCategory(int category) {
                this.category = category;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getIsRecommend() {
                return isRecommend;
            }

            public void setIsRecommend(int isRecommend) {
                this.isRecommend = isRecommend;
            }

            public int getLockType() {
                return lockType;
            }

            public void setLockType(int lockType) {
                this.lockType = lockType;
            }

            public int getPackageSize() {
                return packageSize;
            }

            public void setPackageSize(int packageSize) {
                this.packageSize = packageSize;
            }

            public String getPackageUrl() {
                return packageUrl;
            }

            public void setPackageUrl(String packageUrl) {
                this.packageUrl = packageUrl;
            }

            public int getPriority() {
                return priority;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public String getResImageNum() {
                return resImageNum;
            }

            public void setResImageNum(String resImageNum) {
                this.resImageNum = resImageNum;
            }

            /**
             * Returns the raw Gson value. For example, a JSON count of 12 comes back as the Double
             * 12.0.
             */
            public Object getResourceCount() {
                return resourceCount;
            }

            public void setResourceCount(Object resourceCount) {
                this.resourceCount = resourceCount;
            }

            public int getResourceType() {
                return resourceType;
            }

            public void setResourceType(int resourceType) {
                this.resourceType = resourceType;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getStrategy() {
                return strategy;
            }

            public void setStrategy(int strategy) {
                this.strategy = strategy;
            }

            public int getSubscriptType() {
                return subscriptType;
            }

            public void setSubscriptType(int subscriptType) {
                this.subscriptType = subscriptType;
            }

            public int getTipType() {
                return tipType;
            }

            public void setTipType(int tipType) {
                this.tipType = tipType;
            }

            public String getVideoRatio() {
                return videoRatio;
            }

            public void setVideoRatio(String videoRatio) {
                this.videoRatio = videoRatio;
            }

            public String getVideoResUrl() {
                return videoResUrl;
            }

            public void setVideoResUrl(String videoResUrl) {
                this.videoResUrl = videoResUrl;
            }
        }
    }
}
