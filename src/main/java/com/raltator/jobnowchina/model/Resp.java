/*
 * Turns JSON bodies from the app's HTTP API into model objects. Each nested response class
 * descends from SimpleResp, overrides parseBody to read one endpoint's payload with fastjson, and
 * exposes the result as public fields that the caller reads after parsing. SimpleResp reads
 * optional paging data from a "page" object and reacts to error code 100001 by logging the user
 * out and broadcasting ACTION_USER_STATE_INVALID. Missing keys mostly become 0, false or null
 * through fastjson's getXxxValue and getString accessors, but a missing array or object that is
 * dereferenced throws. parseJobJason is the shared job mapper for the job detail and job list
 * parsers, and several parsers also update shared state: the User and SysSetting objects, which
 * they save, and IM conversations, which they open to count unread messages.
 */
package com.raltator.jobnowchina.model;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.pay.AlipayOrder;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.PinyinUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.ui.activity.job.EnrolledActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.IllegalActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own. It only groups the response parsers and the static parseJobJason
 * helper, so callers refer to a parser as Resp.SomeResp and read its fields once parseBody has
 * run.
 */
public class Resp {

    /**
     * Parses map cluster markers from a body object that holds a "polymers" array and a
     * "totalCount". Each marker keeps its id, count, coordinates, image and type, plus one nested
     * person, job or job intent, chosen by that type.
     */
    public static class PersonalMapMarkerResp extends SimpleResp {

        /**
         * Rebuilt on every parse, so it is an empty list rather than null when "polymers" is
         * missing or empty.
         */
        public List<MarkerClusterModel> mapMarkers;
        public int totalCount=0;

        @Override
        protected void parseBody(JSON j) {
            // The base call runs first so that paging data is read. After it the body must be a
            // JSONObject, as the cast below assumes.
            super.parseBody(j);

            JSONObject object = (JSONObject) j;

            JSONObject item;
            mapMarkers = new ArrayList<MarkerClusterModel>();

            JSONArray array = object.getJSONArray("polymers");
            // Read separately from the array, so totalCount can be nonzero while mapMarkers stays
            // empty.
            totalCount = object.getIntValue("totalCount");
            if (array != null && array.size() > 0) {
                int n = array.size();
                for (int i = 0; i < n; i++) {
                    item = (JSONObject) array.get(i);
                    MarkerClusterModel markerModel = new MarkerClusterModel();
                    markerModel.id = item.getLongValue("id");
                    markerModel.count = item.getIntValue("count");
                    try{
                        markerModel.latitude = item.getDoubleValue("latitude");
                    }catch (Exception e){
                        markerModel.latitude = item.getDoubleValue("latitude");
                    }
                    try {
                        markerModel.longitude = item.getDoubleValue("longitude");
                    }catch (Exception e){
                        markerModel.longitude = item.getDoubleValue("longitude");
                    }
                    // getShortValue gives 0 for a missing type. With 0 or any value other than 1,
                    // 2 or 3, the marker keeps only the shared fields read above and no nested
                    // object.
                    Short type = item.getShortValue("type");
                    markerModel.type = type;
                    markerModel.image = item.getString("image");
                    // Type 2 carries a "person" object. If that object is missing, the marker is
                    // still added with person left null.
                    if (type == 2){
                        JSONObject pItem = item.getJSONObject("person");
                        if (pItem!=null){
                            Person person = new Person();
                            person.uid = pItem.getLongValue("id");
                            person.avatar = pItem.getString("image");
                            try{
                                person.lati = pItem.getDoubleValue("latitude");
                            }catch (Exception e){
                                person.lati = pItem.getDoubleValue("latitude");
                            }
                            try{
                                person.longi = pItem.getDoubleValue("longitude");
                            }catch (Exception e){
                                person.longi = pItem.getDoubleValue("longitude");
                            }
                            person.fullName = pItem.getString("name");
                            person.gender = pItem.getString("gender");
                            // The JSON key names differ from the model here: lastLocatedTime fills
                            // lastOnlineTime, and jobCount fills transactionNum.
                            person.lastOnlineTime = pItem.getLongValue("lastLocatedTime");
                            person.age = pItem.getIntValue("age");
                            person.transactionNum = pItem.getIntValue("jobCount");
                            person.introduction = pItem.getString("introduction");
                            person.authStatus = pItem.getIntValue("authStatus");
                            // Persons found through the map get roleType 0. HomeMyIntentResp gives
                            // the user's own intents roleType 1.
                            person.roleType = 0;
                            markerModel.person = person;
                        }
                    }else if (type == 1){
                        JSONObject jItem = item.getJSONObject("job");
                        if (jItem!=null) {
                            NetPartTimeJob job = new NetPartTimeJob();
                            job.id = jItem.getLongValue("id");
                            job.jobImageUrl = jItem.getString("image");
                            job.setLatitude(jItem.getDoubleValue("latitude"));
                            job.setLongitude(jItem.getDoubleValue("longitude"));
                            job.createTime = jItem.getLongValue("createTime");
                            job.setTitle(jItem.getString("title"));
                            // getDouble returns a boxed Double that is null when salary is absent,
                            // whereas getDoubleValue would give 0.
                            job.setSallary(jItem.getDouble("salary"));
                            job.setType(jItem.getString("typeName"));
                            // The "workType" text goes into the descriptive tag, not into a
                            // numeric work type.
                            job.setDescTag(jItem.getString("workType"));
                            job.role = jItem.getIntValue("currentRole");
                            job.publishTime = jItem.getLongValue("publishTime");
                            markerModel.job = job;
                        }
                    }else if (type == 3){
                        JSONObject iItem = item.getJSONObject("personIntent");
                        if (iItem!=null) {
                            JobIntent intent = new JobIntent();
                            intent.id = iItem.getLongValue("id");
                            intent.systemUid = iItem.getLongValue("systemUid");
                            // The intent's avatar URL comes from the "image" key.
                            intent.avater_url = iItem.getString("image");
                            intent.latitude = iItem.getDoubleValue("latitude");
                            intent.longitude = iItem.getDoubleValue("longitude");
                            intent.createTime = iItem.getLongValue("createTime");
                            intent.name = iItem.getString("name");
                            intent.gender = iItem.getString("gender");
                            intent.age = iItem.getIntValue("age");
                            intent.content = iItem.getString("description");
                            intent.jobCount = iItem.getIntValue("jobCount");
                            intent.authStatus = iItem.getIntValue("authStatus");
                            intent.address = iItem.getString("address");
                            intent.roleType = 0;
                            markerModel.intent = intent;
                        }

                    }

                    // Every marker is appended, whether or not its nested object was found.
                    mapMarkers.add(markerModel);
                }
            }

        }
    }

    /**
     * Reads the current user's own job intents from the "myIntents" array of a body object. Each
     * intent gets roleType 1, which sets it apart from the roleType 0 used for other people's
     * intents in the map and home parsers.
     */
    public static class HomeMyIntentResp extends SimpleResp {

        public List<JobIntent> myJobIntent;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            JSONObject item;
            // Created before the array check, so the list is empty rather than null when no
            // intents come back.
            myJobIntent = new ArrayList<JobIntent>();
            JSONArray array = object.getJSONArray("myIntents");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    item = (JSONObject) array.get(i);
                    JobIntent jobIntent = new JobIntent();
                    jobIntent.id = item.getLongValue("id");
                    jobIntent.avater_url = item.getString("image");
                    jobIntent.latitude = item.getDoubleValue("latitude");
                    jobIntent.longitude = item.getDoubleValue("longitude");
                    jobIntent.createTime = item.getLongValue("createTime");
                    jobIntent.name = item.getString("name");
                    jobIntent.gender = item.getString("gender");
                    jobIntent.age = item.getIntValue("age");
                    // The intent text is read from the "description" key.
                    jobIntent.content = item.getString("description");
                    jobIntent.jobCount = item.getIntValue("jobCount");
                    jobIntent.authStatus = item.getIntValue("authStatus");
                    jobIntent.address = item.getString("address");
                    jobIntent.roleType = 1;

                    myJobIntent.add(jobIntent);
                }
            }

        }
    }

    /**
     * Maps a person's profile object into a Person. The field that holds it is named intent.
     */
    public static class PersonDetailResp extends SimpleResp {
        public Person intent;
        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            // A null body leaves intent null. Otherwise a Person is always created, even when
            // every key is missing, in which case its numbers are 0 and its strings null.
            if (j != null) {
                JSONObject object = (JSONObject) j;
                intent = new Person();
                if (object != null) {
                    intent.fullName = object.getString("name");
                    intent.gender = object.getString("gender");
                    intent.age = object.getIntValue("age");
                    // getLongValue gives 0 when birthday is absent.
                    intent.l_birthday = object.getLongValue("birthday");
                    intent.avatar = object.getString("avatar");
                    // The profile's "evaluation" text fills introduction.
                    intent.introduction = object.getString("evaluation");
                    intent.lastLocation = object.getString("lastLocation");
                    intent.jobRelease = object.getIntValue("jobRelease");
                    intent.jobParticipant = object.getIntValue("jobParticipant");
                    intent.vip = object.getIntValue("vip");
                    intent.authStatus = object.getIntValue("auth");
                    // uid is taken from "systemUid".
                    intent.uid = object.getLongValue("systemUid");
                }
            }
        }
    }
    /**
     * Parses a job seeker's intent profile into a JobIntent, including two tag lists read from
     * "intentionTag" and "advantageTag".
     */
    public static class PersonIntentResp extends SimpleResp {
        public JobIntent intent;
        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                intent = new JobIntent();
                if (object != null) {
                    intent.fullName = object.getString("name");
                    intent.gender = object.getString("gender");
                    intent.age = object.getIntValue("age");
                    intent.avater_url = object.getString("imageURL");
                    intent.introduction = object.getString("descrpiton");
                    intent.address = object.getString("address");
                    intent.jobRelease = object.getIntValue("publish");
                    intent.jobParticipant = object.getIntValue("join");
                    intent.vip = object.getIntValue("vip");
                    intent.authStatus = object.getIntValue("auth");
                    // lastOnlineTimeStr holds the "areaName" text, not a time.
                    intent.lastOnlineTimeStr = object.getString("areaName");
                    intent.systemUid = object.getLongValue("systemUid");
                    // Each tag only gets its name from "tagName"; tag ids are not read.
                    JSONArray array = object.getJSONArray("intentionTag");
                    JSONObject item;
                    List<Tag> intentionTags = new ArrayList<Tag>();
                    if (array != null) {
                        int n = array.size();
                        for (int i = 0; i < n; i++) {
                            item = array.getJSONObject(i);
                            Tag tag = new Tag();
                            tag.name = item.getString("tagName");
                            intentionTags.add(tag);
                        }
                    }
                    // Both tag lists are always set after a non-null body, and are empty when
                    // their arrays are missing.
                    intent.intentionTag = intentionTags;

                    array = object.getJSONArray("advantageTag");
                    List<Tag> advantageTags = new ArrayList<Tag>();
                    if (array != null) {
                        int n = array.size();
                        for (int i = 0; i < n; i++) {
                            item = array.getJSONObject(i);
                            Tag tag = new Tag();
                            tag.name = item.getString("tagName");
                            advantageTags.add(tag);
                        }
                    }
                    intent.advantageTag = advantageTags;
                }
            }
        }
    }

    /**
     * Parses a bare JSON array of people into a fixed-size array. Each entry carries a
     * first-letter index for grouping the list alphabetically.
     */
    public static class PersonListResp extends SimpleResp {
        public Person[] list;

        @Override
        protected void parseBody(JSON j) {
            // There is no super.parseBody call, so the paging fields keep their defaults
            // (isLastPage true, totals 0). The body must be a non-null JSONArray because
            // array.size() is called right away.
            JSONArray array = (JSONArray) j;
            JSONObject object;
            list = new Person[array.size()];
            for (int i = 0; i < array.size(); i++) {
                object = array.getJSONObject(i);
                Person p = new Person();
                p.uid = object.getLongValue("systemUid");

                // Prefers "image" and only falls back to "avatar" when the "image" key is absent.
                // A present "image" key with a null value still wins and gives a null avatar.
                if (object.containsKey("image")) {
                    p.avatar = object.getString("image");
                } else {
                    p.avatar = object.getString("avatar");
                }
                p.fullName = object.getString("name");
                p.nickName = object.getString("nickName");
                // The index letter comes from nickName, not the full name. A letter is
                // upper-cased, so 'm' becomes 'M'. Anything else, such as '3', maps to '#'.
                char firstAlpha = PinyinUtils.getFirstLetter(p.nickName);
                if (Character.isLetter(firstAlpha)) {
                    String firstAlphaStr = String.valueOf(firstAlpha);
                    firstAlphaStr = firstAlphaStr.toUpperCase();
                    p.alpha = firstAlphaStr.charAt(0);
                } else {
                    p.alpha = '#';
                }
                // toAccount is the person's chat account and is copied as sent.
                p.toAccount = object.getString("toAccount");
                p.currentRole = object.getIntValue("currentRole");

                list[i] = p;
            }
        }
    }

    /**
     * Parses group members from a bare array through the GroupMember setters. Like PersonListResp,
     * it skips the base paging parse and needs a non-null array.
     */
    public static class MemberListResp extends SimpleResp {
        public List<GroupMember> list;

        @Override
        protected void parseBody(JSON j) {
            JSONArray array = (JSONArray) j;
            JSONObject object;
            list = new ArrayList<GroupMember>();
            for (int i = 0; i < array.size(); i++) {
                object = array.getJSONObject(i);
                GroupMember p = new GroupMember();
                p.setUid(object.getLongValue("systemUid"));
                p.setAvatar(object.getString("image"));
                p.setFullName(object.getString("name"));
                p.setToAccount(object.getString("toAccount"));
                p.setCurrentRole(object.getIntValue("currentRole"));
                list.add(p);
            }
        }
    }

    /**
     * Reads the "data" array of a body object and lets Jser bind it to
     * EnrolledActivity.EnrolledPerson objects.
     */
    public static class EnrolledListResp extends SimpleResp {
        public List<EnrolledActivity.EnrolledPerson> list;

        @Override
        protected void parseBody(JSON j) {
            // The base parse only runs for a non-null body. A null body leaves list null.
            if (j != null) {
                super.parseBody(j);
                JSONObject object = (JSONObject) j;
                // The array is turned back into text because Jser.parseJsonArray takes a string.
                // The body must contain "data", since getJSONArray returns null for a missing key
                // and toJSONString is then called on it.
                String data = object.getJSONArray("data").toJSONString();
                list = Jser.parseJsonArray(data, EnrolledActivity.EnrolledPerson.class);
            }
        }
    }

    /**
     * Builds a two-level tag tree from a bare array. Each top-level tag gets its id and name, and
     * its children come from its "tagList".
     */
    public static class NewTagListResp extends SimpleResp {
        /**
         * Initialised at construction, so it stays an empty list for a null body; parseBody only
         * appends to it.
         */
        public List<Tag> list = new ArrayList<Tag>();

        @Override
        protected void parseBody(JSON j) {
            if (j != null) {
                JSONObject object;
                JSONArray tags, array = (JSONArray) j;


                for (int i = 0; i < array.size(); i++) {
                    object = array.getJSONObject(i);
                    Tag item = new Tag();
                    // The id is read before anything else so that an excluded tag can be skipped
                    // without further parsing.
                    item.id = object.getIntValue("tagId");
                    // tag 10001 is left out of the list
                    if (item.id == 10001) continue;
                    item.name = object.getString("tagName");
                    // A missing tagList leaves the tag without children, but the tag is still
                    // added.
                    tags = object.getJSONArray("tagList");
                    if (tags != null)
                        for (int j2 = 0; j2 < tags.size(); j2++) {
                            JSONObject job = tags.getJSONObject(j2);
                            Tag child = new Tag();
                            child.id = job.getIntValue("tagId");
                            child.name = job.getString("tagName");
                            item.childs.add(child);
                        }
                    list.add(item);
                }
            }
        }
    }

    /**
     * Filters a list of parameters down to the districts of the app's current city, producing one
     * Tag per district.
     */
    public static class AreaListResp extends SimpleResp {
        public List<Tag> list = new ArrayList<Tag>();

        @Override
        protected void parseBody(JSON j) {
            if (j != null) {
                JSONObject object;
                JSONArray array = (JSONArray) j;

                for (int i = 0; i < array.size(); i++) {
                    object = array.getJSONObject(i);
                    // Only entries whose paramType is exactly "CITYAREA" are considered.
                    if (!object.getString("paramType").equals("CITYAREA")) continue;
                    String item = object.getString("paramName");
                    if (TextUtils.isEmpty(item)) continue;
                    // "area,city": keep only the areas of the current city
                    String[] strArray = item.split("\\,");
                    // Entries that do not split into exactly two parts are skipped. For example,
                    // "Haidian,Beijing" splits into ["Haidian","Beijing"] and is kept only if
                    // App.getInstance().cityName equals "Beijing", which yields a tag named
                    // "Haidian".
                    if (strArray.length!=2) continue;
                        if (strArray[1].equals(App.getInstance().cityName)) {
                            Tag tag = new Tag();
                            // The id is the entry's position in the source array, not a server id,
                            // so ids can have gaps where entries were skipped. For example, kept
                            // entries at positions 0 and 3 get ids 0 and 3.
                            tag.id = i;
                            tag.name = strArray[0];
                            list.add(tag);
                        }

                }

            }
        }
    }

    /**
     * Parses a job list and its total count from the "jobList" and "jobCount" keys of a body
     * object.
     */
    public static class NewJobPosRelListResp extends SimpleResp {

        /**
         * Null until a non-null body is parsed. After that it is a list, which is empty when
         * jobList is missing or empty.
         */
        public List<NetPartTimeJob> jobs = null;
        public int jobCount;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                JSONObject item;
                jobs = new ArrayList<NetPartTimeJob>();
                jobCount = object.getIntValue("jobCount");
                JSONArray array = object.getJSONArray("jobList");
                if (array != null && array.size() > 0) {
                    int n = array.size();
                    for (int i = 0; i < n; i++) {
                        item = (JSONObject) array.get(i);
                        NetPartTimeJob job = new NetPartTimeJob();
                        job.id = item.getLongValue("id");
                        job.setSystemUid(item.getLongValue("systemUid"));
                        job.jobImageUrl = item.getString("image");
                        try{
                            job.setLatitude(item.getDoubleValue("latitude"));
                            job.setLongitude(item.getDoubleValue("longitude"));
                        }catch (Exception e){
                            job.setLatitude(item.getDoubleValue("latitude"));
                            job.setLongitude(item.getDoubleValue("longitude"));
                        }
                        // In this response createTime is filled from publishTime.
                        job.createTime = item.getLongValue("publishTime");
                        job.setTitle(item.getString("title"));
                        job.setSallary(item.getDouble("salary"));
                        // Three type keys land in different places: the number "type" goes to
                        // workType, the "typeName" text to setType, and the "workType" text to the
                        // descriptive tag.
                        job.workType = item.getIntValue("type");
                        job.setType(item.getString("typeName"));
                        job.setDescTag(item.getString("workType"));
                        job.role = item.getIntValue("currentRole");
                        job.setType(item.getString("typeName"));

                        jobs.add(job);
                    }
                }
            }
        }
    }

    /**
     * Same job mapping as NewJobPosRelListResp, but the jobs are read from "data" and no count is
     * read.
     */
    public static class JobPosRelListResp extends SimpleResp {

        public List<NetPartTimeJob> jobs = null;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                JSONObject item;

                jobs = new ArrayList<NetPartTimeJob>();

                JSONArray array = object.getJSONArray("data");
                if (array != null && array.size() > 0) {
                    int n = array.size();
                    for (int i = 0; i < n; i++) {
                        item = (JSONObject) array.get(i);
                        NetPartTimeJob job = new NetPartTimeJob();
                        job.id = item.getLongValue("id");
                        job.setSystemUid(item.getLongValue("systemUid"));
                        job.jobImageUrl = item.getString("image");
                        job.setLatitude(item.getDoubleValue("latitude"));
                        job.setLongitude(item.getDoubleValue("longitude"));
                        job.createTime = item.getLongValue("publishTime");
                        job.setTitle(item.getString("title"));
                        job.setSallary(item.getDouble("salary"));
                        job.workType = item.getIntValue("type");
                        job.setType(item.getString("typeName"));
                        job.setDescTag(item.getString("workType"));
                        job.role = item.getIntValue("currentRole");
                        job.setType(item.getString("typeName"));

                        jobs.add(job);
                    }
                }
            }
        }
    }

    /**
     * Parses recommended jobs from a bare array.
     */
    public static class RecJobListResp extends SimpleResp {

        public List<NetPartTimeJob> jobs = null;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                JSONObject item;
                jobs = new ArrayList<NetPartTimeJob>();
                if (array != null && array.size() > 0) {
                    int n = array.size();
                    for (int i = 0; i < n; i++) {
                        item = (JSONObject) array.get(i);
                        NetPartTimeJob job = new NetPartTimeJob();
                        job.id = item.getLongValue("id");
                        job.setSystemUid(item.getLongValue("systemUid"));
                        job.jobImageUrl = item.getString("image");
                        job.setLatitude(item.getDoubleValue("latitude"));
                        job.setLongitude(item.getDoubleValue("longitude"));
                        // Unlike the two parsers above, this one keeps createTime and publishTime
                        // apart, each from its own key.
                        job.createTime = item.getLongValue("createTime");
                        job.createTime = item.getLongValue("createTime");
                        job.setTitle(item.getString("title"));
                        job.setSallary(item.getDouble("salary"));
                        job.setType(item.getString("typeName"));
                        job.workType = item.getIntValue("type");
                        job.setDescTag(item.getString("workType"));
                        job.role = item.getIntValue("currentRole");
                        job.publishTime = item.getLongValue("publishTime");

                        jobs.add(job);
                    }
                }
            }
        }
    }

    /**
     * Parses job intents from a bare array. The list is null for a null body and empty for an
     * empty array.
     */
    public static class HomeIntnetResp extends SimpleResp {

        public List<JobIntent> intents = null;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                JSONObject item;
                intents = new ArrayList<JobIntent>();
                if (array != null) {
                    int n = array.size();
                    for (int i = 0; i < n; i++) {
                        item = array.getJSONObject(i);
                        JobIntent intent = new JobIntent();
                        intent.id = item.getLongValue("id");
                        intent.systemUid = item.getLongValue("systemUid");
                        intent.avater_url = item.getString("avatar");
                        intent.name = item.getString("name");
                        intent.gender = item.getString("gender");
                        intent.evaluation = item.getString("evaluation");
                        intent.introduction = item.getString("introduction");
                        intent.age = item.getIntValue("age");
                        intent.authStatus = item.getIntValue("auth");
                        intent.vip = item.getIntValue("vip");
                        // createTime is taken from "updateTime", and jobCount from "jobtimes".
                        intent.createTime = item.getLongValue("updateTime");
                        // distance is read as a number here. HomeJobResp reads it as text.
                        intent.distance = item.getDoubleValue("distance");
                        intent.lastLocation = item.getString("lastLocation");
                        intent.jobCount = item.getIntValue("jobtimes");

                        intents.add(intent);
                    }
                }
            }
        }
    }

    /**
     * Parses home-page jobs from a bare array in which coordinates, distance and deposit arrive as
     * strings.
     */
    public static class HomeJobResp extends SimpleResp {

        public List<NetPartTimeJob> jobs = null;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                 JSONArray array = (JSONArray) j;
                JSONObject item;
                jobs = new ArrayList<NetPartTimeJob>();
                int n = array.size();
                for (int i = 0; i < n; i++) {
                    item = array.getJSONObject(i);
                    NetPartTimeJob job = new NetPartTimeJob();
                    // The job id comes from "jobId" through setJobId, not from "id".
                    job.setJobId(item.getLongValue("jobId"));
                    job.setType(item.getString("industryType"));
                    job.setTitle(item.getString("jobTitle"));
                    job.setSallary(item.getDoubleValue("salary"));
                    try {
                        // lat and lon are read as text and then parsed. An empty or missing value
                        // becomes 0, so "" gives 0.0 and "31.2" gives 31.2.
                        String latiStr = item.getString("lat");
                        String longStr = item.getString("lon");
                        double lati = 0, longt = 0;
                        lati = TextUtils.isEmpty(latiStr) ? 0 : Double.parseDouble(latiStr);
                        longt = TextUtils.isEmpty(longStr) ? 0 : Double.parseDouble(longStr);
                        job.setLatitude(lati);
                        job.setLongitude(longt);
                    }catch (Exception e){
                        String latiStr = item.getString("lat");
                        String longStr = item.getString("lon");
                        double lati = 0, longt = 0;
                        lati = TextUtils.isEmpty(latiStr) ? 0 : Double.parseDouble(latiStr);
                        longt = TextUtils.isEmpty(longStr) ? 0 : Double.parseDouble(longStr);
                        job.setLatitude(lati);
                        job.setLongitude(longt);
                    }
                    // distance and deposit follow the same rule, with empty meaning 0; deposit is
                    // parsed as a float and distance as a double.
                    String depositStr = item.getString("deposit");
                    String distanceStr = item.getString("distance");

                    job.setCreateTime(item.getLongValue("publishDate"));
                    double distance = 0;
                    distance = TextUtils.isEmpty(distanceStr) ? 0 : Double.parseDouble(distanceStr);
                    job.setDistance(distance);
                    // The "jobType" text goes to the work-type string. HomeListResp puts the same
                    // key into the descriptive tag.
                    job.setWorkTypeStr(item.getString("jobType"));
                    job.deposit = TextUtils.isEmpty(depositStr) ? 0 : Float.parseFloat(depositStr);
                    jobs.add(job);
                }
            }
        }
    }

    /**
     * Parses home banners from a bare array. Each banner has an image URL, a numeric link type and
     * a link URL.
     */
    public static class HomeBannerResp extends SimpleResp {

        public List<BannerItem> bannerItems = null;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                bannerItems = new ArrayList<BannerItem>();
                int n = array.size();
                if (array != null && n > 0) {
                    for (int i = 0; i < n; i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        BannerItem bannerItem = new BannerItem();
                        bannerItem.setImgUrl(item.getString("imgUrl"));
                        bannerItem.setLinkType(item.getIntValue("linkType"));
                        bannerItem.setLinkUrl(item.getString("linkUrl"));

                        bannerItems.add(bannerItem);

                    }
                }
            }
        }
    }

    /**
     * Combines three arrays of a body object (persons, person intents and jobs) into one
     * HomeMapPerson, along with its next-page flag.
     */
    public static class HomeListResp extends SimpleResp {
        public HomeMapPerson model;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                JSONObject item;
                model = new HomeMapPerson();
                // The three lists start empty and are only assigned at the end, so each model list
                // is empty rather than null when its array is missing.
                List<Person> persons = new ArrayList<Person>();
                List<JobIntent> intents = new ArrayList<JobIntent>();
                List<NetPartTimeJob> jobs = new ArrayList<NetPartTimeJob>();
                // 是否还有下一页
                model.hasNextPage = object.getIntValue("hasNextPage");
                JSONArray array = object.getJSONArray("persons");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        item = (JSONObject) array.get(i);
                        Person person = new Person();
                        person.uid = item.getLongValue("id");
                        person.avatar = item.getString("image");
                        person.lati = item.getDoubleValue("latitude");
                        person.longi = item.getDoubleValue("longitude");
                        person.fullName = item.getString("name");
                        person.gender = item.getString("gender");
                        person.lastOnlineTime = item.getLongValue("lastLocatedTime");
                        person.age = item.getIntValue("age");
                        person.transactionNum = item.getIntValue("jobCount");
                        person.introduction = item.getString("introduction");
                        person.authStatus = item.getIntValue("authStatus");
                        person.roleType = 0;

                        persons.add(person);
                    }
                }

                array = object.getJSONArray("personIntents");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        item = (JSONObject) array.get(i);
                        JobIntent jobIntent = new JobIntent();
                        jobIntent.id = item.getLongValue("id");
                        jobIntent.systemUid = item.getLongValue("systemUid");
                        jobIntent.avater_url = item.getString("avatar");
                        jobIntent.name = item.getString("name");
                        jobIntent.gender = item.getString("gender");
                        jobIntent.evaluation = item.getString("evaluation");
                        jobIntent.introduction = item.getString("introduction");
                        jobIntent.age = item.getIntValue("age");
                        jobIntent.authStatus = item.getIntValue("auth");
                        jobIntent.vip = item.getIntValue("vip");
                        // The intent's updateTime is kept as raw text in lastOnlineTimeStr.
                        // HomeIntnetResp stores the same key as a long in createTime.
                        jobIntent.lastOnlineTimeStr = item.getString("updateTime");
                        jobIntent.distance = item.getDoubleValue("distance");
                        jobIntent.lastLocation = item.getString("lastLocation");
                        jobIntent.jobCount = item.getIntValue("jobtimes");
                        jobIntent.roleType = 0;

                        intents.add(jobIntent);
                    }
                }


                array = object.getJSONArray("jobs");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        item = (JSONObject) array.get(i);
                        NetPartTimeJob job = new NetPartTimeJob();
                        // Here the job id goes straight into the id field from "jobId", whereas
                        // HomeJobResp uses setJobId. lat, lon, distance and deposit are read as
                        // numbers rather than strings.
                        job.id = item.getLongValue("jobId");
                        job.setType(item.getString("industryType"));
                        job.setTitle(item.getString("jobTitle"));
                        job.setSallary(item.getDoubleValue("salary"));
                        job.setLatitude(item.getDoubleValue("lat"));
                        job.setLongitude(item.getDoubleValue("lon"));
                        job.setCreateTime(item.getLongValue("publishDate"));
                        job.setDistance(item.getDoubleValue("distance"));
                        // The "jobType" text fills the descriptive tag in this parser.
                        job.setDescTag(item.getString("jobType"));
                        job.deposit = item.getFloatValue("deposit");

                        jobs.add(job);
                    }
                }
                model.persons = persons;
                model.jobIntents = intents;
                model.jobs = jobs;
            }
        }
    }

    /**
     * Parses a company profile together with the jobs it has published.
     */
    public static class CompanyDetailResp extends SimpleResp {
        public Company company;
        public List<NetPartTimeJob> jobs;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                company = new Company();
                if (object != null) {
                    company.uid = object.getLongValue("systemUid");
                    company.fullName = object.getString("name");
                    company.avatar = object.getString("logo");
                    company.phone = object.getString("phone");
                    company.address = object.getString("address");
                    // "busunessScope" is a comma-separated list, so "a,b" becomes tags ["a","b"].
                    // When the value is empty or missing, tags keeps whatever a new Company holds.
                    String bt = object.getString("busunessScope");
                    if (!TextUtils.isEmpty(bt)) {
                        String[] tags = bt.split("\\,");
                        company.tags = new ArrayList<String>(Arrays.asList(tags));
                    }
                    // "images" is also a comma-separated list of photos and follows the same empty
                    // rule.
                    String photoText = object.getString("images");
                    if (!TextUtils.isEmpty(photoText)) {
                        String[] photoList = photoText.split("\\,");
                        company.photos = new ArrayList<String>(Arrays.asList(photoList));
                    }
                    company.brief = object.getString("introduction");
                    company.historyJobNum = object.getIntValue("jobCount");
                    // vip is read as text here, while the person parsers read it as an int.
                    company.vip = object.getString("vip");
                    company.email = object.getString("email");
                    company.webSite = object.getString("webSiteUrl");

                    // jobs is only created inside the object branch, so it stays null for a null
                    // body.
                    jobs = new ArrayList<NetPartTimeJob>();
                    NetPartTimeJob job;

                    JSONArray array = object.getJSONArray("jobList");
                    if (array != null && array.size() > 0) {
                        int n = array.size();
                        for (int i = 0; i < n; i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Null entries in jobList are skipped rather than added.
                            if (item != null) {
                                job = new NetPartTimeJob();
                                job.id = item.getLongValue("id");
                                job.jobImageUrl = item.getString("image");
                                try{
                                    job.setLatitude(item.getDoubleValue("latitude"));
                                }catch (Exception e){
                                    job.setLatitude(item.getDoubleValue("latitude"));
                                }
                                try {
                                    job.setLongitude(item.getDoubleValue("longitude"));
                                }catch (Exception e){
                                    job.setLongitude(item.getDoubleValue("longitude"));
                                }
                                job.createTime = item.getLongValue("publishTime");
                                job.setTitle(item.getString("title"));
                                try {
                                    job.setSallary(item.getDoubleValue("salary"));
                                }catch (Exception e){
                                    job.setSallary(item.getDoubleValue("salary"));
                                }
                                job.workType = item.getIntValue("type");
                                job.setDescTag(item.getString("workType"));
                                job.role = item.getIntValue("currentRole");
                                job.setType(item.getString("typeName"));

                                jobs.add(job);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Assembles a full Resume from one body object: basic profile, comma-separated lists, intent
     * and skill tags, full-time and part-time experience, certificates, education, and jobs
     * finished on the platform.
     */
    public static class ResumeAllInfoResp extends SimpleResp {
        public Resume resume;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            // The body must be a non-null JSONObject, because there is no null guard before keys
            // are read.
            resume = new Resume();
            JSONObject object = (JSONObject) j;
            resume.avatar = object.getString("avatar");
            resume.name = object.getString("name");
            resume.lastLocation = object.getString("lastLocation");
            // The gender text is converted by AppUtils.getGenderText before it is stored.
            resume.gender = AppUtils.getGenderText(object.getString("gender"));
            // birthday must be present: getLong returns null for a missing key, and longValue()
            // would then throw.
            resume.age = AppUtils.getAgeFromBirthTime(object.getLong("birthday").longValue());
            resume.vip = object.getIntValue("vip");
            // isAuthed is true only when auth equals 1.
            resume.isAuthed = object.getIntValue("auth") == 1;
            resume.mobileNo = object.getString("mobileNo");
            resume.introduction = object.getString("introduction");
            resume.videoUrl = object.getString("personalVidioUrl");
            String self = object.getString("evaluation");
            if (!TextUtils.isEmpty(self)) {
                // evaluation is split on commas into selfCommentList, so "a,b" gives two entries.
                // When it is empty the list keeps the Resume default.
                String[] selfCommentArray = self.split(",");
                resume.selfCommentList = new ArrayList<>(Arrays.asList(selfCommentArray));
            }
            self = object.getString("images");
            if (!TextUtils.isEmpty(self)) {
                String[] imageArray = self.split(",");
                resume.images = new ArrayList<>(Arrays.asList(imageArray));
            }
            JSONObject itemJ;
            JSONArray array = object.getJSONArray("industryTag");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    // Each industry tag is stored twice, as a Tag in intentTags and as its name in
                    // intents. The two lists therefore grow together in the same order.
                    Tag tag = Tag.parseFromJson(array.getJSONObject(i));
                    resume.intentTags.add(tag);
                    resume.intents.add(tag.name);
                }
            }

            // 专业技能标签
            array = object.getJSONArray("skillTags");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    itemJ = array.getJSONObject(i);
                    // Only the "name" of each skill tag is kept, as plain text.
                    resume.skills.add(itemJ.getString("name"));

                }
            }

            // Both experience arrays are read up front, and full-time entries are added before
            // part-time ones.
            JSONArray partJobs = object.getJSONArray("partTimeExperienceList");
            JSONArray fullJobs = object.getJSONArray("fullTimeExperienceList");
            if (fullJobs != null) {
                for (int i = 0; i < fullJobs.size(); i++) {
                    itemJ = fullJobs.getJSONObject(i);
                    FullJobInfo fullJobInfo = new FullJobInfo();
                    fullJobInfo.duty = itemJ.getString("position");
                    fullJobInfo.company = itemJ.getString("companyName");
                    fullJobInfo.jobContent = itemJ.getString("workContent");
                    fullJobInfo.department = itemJ.getString("departmentName");
                    fullJobInfo.id = itemJ.getIntValue("id");
                    fullJobInfo.startTime = itemJ.getLongValue("workStartTime");
                    fullJobInfo.endTime = itemJ.getLongValue("workEndTime");
                    // The start and end times are turned into a single display range by
                    // AppUtils.formatYearMonthRange.
                    fullJobInfo.timeStr = AppUtils.formatYearMonthRange(fullJobInfo.startTime, fullJobInfo.endTime);

                    resume.fullTimeJobs.add(fullJobInfo);
                }
            }

            if (partJobs != null) {
                for (int i = 0; i < partJobs.size(); i++) {
                    itemJ = partJobs.getJSONObject(i);
                    PartTimeJobInfo part = new PartTimeJobInfo();
                    part.company = itemJ.getString("companyName");
                    part.jobContent = itemJ.getString("workContent");
                    part.id = itemJ.getIntValue("id");
                    part.time = itemJ.getLongValue("workTime");
                    // Part-time work has a single time, shown as year and month (yyyy-MM).
                    part.timeStr = AppUtils.formatTime(part.time, "yyyy-MM");
                    resume.partTimeJobs.add(part);
                }
            }

            // 证书
            JSONArray certs = object.getJSONArray("certList");
            Cert cert;
            if (certs != null && certs.size() > 0) {
                for (int i = 0; i < certs.size(); i++) {
                    cert = new Cert();
                    itemJ = certs.getJSONObject(i);
                    cert.id = itemJ.getIntValue("id");
                    cert.time = itemJ.getLongValue("getTime");
                    System.out.println("  time "+i+"     "+cert.time);
                    cert.name = itemJ.getString("name");
                    cert.timeStr = AppUtils.formatTime(cert.time, "yyyy-MM");
                    resume.certs.add(cert);
                }
            }

            // 学历
            JSONArray educations = object.getJSONArray("educationBackgroudList");
            Education education;
            if (educations != null && educations.size() > 0) {
                // The education resource array is reversed so that the index counts from its last
                // entry. For a three-item array [A, B, C] the list becomes [C, B, A], and an
                // education of "C" then gets index 0.
                String[] educationArray = App.getInstance().getResources().getStringArray(R.array.education);
                List<String> educationList = new ArrayList<String>(Arrays.asList(educationArray));
                Collections.reverse(educationList);
                for (int i = 0; i < educations.size(); i++) {
                    education = new Education();
                    itemJ = educations.getJSONObject(i);
                    education.id = itemJ.getIntValue("id");
                    education.professional = itemJ.getString("professional");
                    education.education = itemJ.getString("education");
                    education.school = itemJ.getString("schoolName");
                    education.startTime = itemJ.getLongValue("startTime");
                    education.endTime = itemJ.getLongValue("endTime");
                    education.duration = AppUtils.formatYearMonthRange(education.startTime, education.endTime);
                    // 高中专科本科 等
                    education.index = educationList.indexOf(education.education);
                    resume.educations.add(education);
                }
            }

            // 平台兼职记录
            JSONArray insidePlatformJobs = object.getJSONArray("finishJobList");
            NetPartTimeJob job;

            // Jobs finished on the platform become NetPartTimeJob entries in resume.platforms,
            // mapped the same way as in PlatformJobsResp.
            if (insidePlatformJobs != null && insidePlatformJobs.size() > 0) {
                for (int i = 0; i < insidePlatformJobs.size(); i++) {
                    job = new NetPartTimeJob();
                    itemJ = insidePlatformJobs.getJSONObject(i);
                    job.setJobId(itemJ.getLongValue("jobId"));
                    job.setEnterpriseName(itemJ.getString("enterpriseName"));
                    job.setWorkType(itemJ.getIntValue("jobType"));
                    job.role = itemJ.getIntValue("currentRole");
                    job.setTitle(itemJ.getString("title"));
                    // The update time holds the job's finish time.
                    job.setUpdateTime(itemJ.getLongValue("jobFinishTime"));
                    // commentTags is a comma-separated list that becomes descTagList, for example
                    // "a,b" gives ["a","b"].
                    String tag = itemJ.getString("commentTags");
                    if (!TextUtils.isEmpty(tag)) {
                        String[] tags = tag.split("\\,");
                        job.descTagList = new ArrayList<String>(Arrays.asList(tags));
                    }
                    resume.platforms.add(job);

                }
            }

        }
    }

    /**
     * Lists jobs finished on the platform from a "data" array, with the same mapping as the
     * resume's finishJobList.
     */
    public static class PlatformJobsResp extends SimpleResp {
        public List<NetPartTimeJob> list = new ArrayList<>();

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            // Needs a JSONObject body that has a "data" array. There is no null guard.
            JSONArray array = ((JSONObject) j).getJSONArray("data");
            JSONObject itemJ;
            NetPartTimeJob job;
            for (int i = 0; i < array.size(); i++) {
                job = new NetPartTimeJob();
                itemJ = array.getJSONObject(i);
                job.setJobId(itemJ.getLongValue("jobId"));
                job.setEnterpriseName(itemJ.getString("enterpriseName"));
                job.setWorkType(itemJ.getIntValue("jobType"));
                job.role = itemJ.getIntValue("currentRole");
                job.setTitle(itemJ.getString("title"));
                job.setUpdateTime(itemJ.getLongValue("jobFinishTime"));
                String tag = itemJ.getString("commentTags");
                if (!TextUtils.isEmpty(tag)) {
                    job.descTagList = new ArrayList<String>(Arrays.asList(tag.split("\\,")));
                }
                list.add(job);
            }
        }
    }

    /**
     * Parses the user's job intents from a bare array. Each intent has comma-separated job types
     * and advantages, plus a list of locations.
     */
    public static class MyIntentListResp extends SimpleResp {
        public List<MyIntent> list;

        /**
         * The list is created here rather than in parseBody, so it is empty for a null body and
         * parseBody only appends to it.
         */
        public MyIntentListResp() {
            list = new ArrayList<>();
        }

        @Override
        protected void parseBody(JSON j) {
            // No base parse is done, so the paging fields keep their defaults.
            if (j != null) {
                JSONObject item;
                JSONArray array = (JSONArray) j;
                for (int i = 0; i < array.size(); i++) {
                    item = array.getJSONObject(i);
                    MyIntent intent = new MyIntent();
                    intent.id = item.getLongValue("id");
                    intent.intentTime = item.getLongValue("createTime");
                    // isActive is true only when valid equals 1.
                    intent.isActive = item.getIntValue("valid") == 1;

                    String jobTypeStr = item.getString("intentWorkType");
                    String advantageStr = item.getString("intentWorkDesc");
                    if (!TextUtils.isEmpty(jobTypeStr)) {
                        String[] jobTypeArray = jobTypeStr.split(",");
                        intent.jobTypes = new ArrayList<>(Arrays.asList(jobTypeArray));
                    }
                    if (!TextUtils.isEmpty(advantageStr)) {
                        String[] myAdvantageArray = advantageStr.split(",");
                        intent.myAdvantage = new ArrayList<String>(Arrays.asList(myAdvantageArray));
                    }
                    // "locations" is read as text and bound by Jser to a list of LocationAddress
                    // objects.
                    intent.intentAddress = Jser.parseJsonArray(item.getString("locations"), LocationAddress.class);
                    list.add(intent);
                }
            }
        }
    }

    /**
     * Parses a single job intent with its address, coordinates and description, and marks it
     * roleType 1.
     */
    public static class JobIntentResp extends SimpleResp {
        public JobIntent intent;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                intent = new JobIntent();
                // The id is read with getIntValue and then widened into id.
                intent.id = object.getIntValue("id");
                intent.address = object.getString("address");
                intent.createTime = object.getLongValue("createTime");
                intent.available = object.getBooleanValue("available");
                // The coordinates come from "addressLat" and "addressLon", not from "latitude" and
                // "longitude".
                intent.latitude = object.getDoubleValue("addressLat");
                intent.longitude = object.getDoubleValue("addressLon");
                intent.content = object.getString("description");
                intent.roleType = 1;
            }
        }
    }

    /**
     * Parses cities from a bare array and adds a pinyin spelling of each name.
     */
    public static class CitylListResp extends SimpleResp {

        public List<CityModel> citys = null;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                JSONObject item;
                citys = new ArrayList<CityModel>();
                if (array != null && array.size() > 0) {
                    int n = array.size();
                    for (int i = 0; i < n; i++) {
                        item = (JSONObject) array.get(i);
                        CityModel city = new CityModel();
                        String name=item.getString("cityName");
                        city.cityName = name;
                        city.cityCode = item.getString("cityCode");
                        if(!TextUtils.isEmpty(name)){
                            // Pinyin is only computed for non-empty names. A failure is printed
                            // and leaves cityPY unset, and the city is still added.
                            try{
                                String py=PinyinUtils.getPinyin(name);
                                city.cityPY = py;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        citys.add(city);
                    }
                }
            }
        }
    }

    /**
     * Parses one part-time experience entry.
     */
    public static class PartJobResp extends SimpleResp {
        public PartTimeJobInfo partJob;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONObject object = (JSONObject) j;

            // A null body leaves partJob null.
            if (object != null) {
                partJob = new PartTimeJobInfo();
                partJob.company = object.getString("companyName");
                partJob.jobContent = object.getString("workContent");
                partJob.id = object.getIntValue("id");
                partJob.time = object.getLongValue("workTime");
                // The work time is shown as year and month.
                partJob.timeStr = AppUtils.formatTime(partJob.time, "yyyy-MM");
            }

        }
    }

    /**
     * Parses part-time experience entries from a bare array.
     */
    public static class PartJobListResp extends SimpleResp {
        public List<PartTimeJobInfo> partJobs;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONArray array = (JSONArray) j;

            PartTimeJobInfo part;
            // partJobs is null for a null body and an empty list for an empty array.
            if (array != null) {
                partJobs = new ArrayList<PartTimeJobInfo>();
                for (int i = 0; i < array.size(); i++) {
                    part = new PartTimeJobInfo();
                    JSONObject object = array.getJSONObject(i);
                    part.company = object.getString("companyName");
                    part.jobContent = object.getString("workContent");
                    part.id = object.getIntValue("id");
                    part.time = object.getLongValue("workTime");
                    part.timeStr = AppUtils.formatTime(part.time, "yyyy-MM");

                    partJobs.add(part);
                }
            }

        }
    }

    /**
     * Parses one full-time experience entry. Its display range is built from the start and end
     * times.
     */
    public static class FullJobResp extends SimpleResp {
        public FullJobInfo fullJob;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONObject object = (JSONObject) j;

            if (object != null) {
                fullJob = new FullJobInfo();
                fullJob.duty = object.getString("position");
                fullJob.company = object.getString("companyName");
                fullJob.jobContent = object.getString("workContent");
                fullJob.department = object.getString("departmentName");
                fullJob.id = object.getIntValue("id");
                fullJob.startTime = object.getLongValue("workStartTime");
                fullJob.endTime = object.getLongValue("workEndTime");
                fullJob.timeStr = AppUtils.formatYearMonthRange(fullJob.startTime, fullJob.endTime);
            }

        }
    }

    /**
     * Parses full-time experience entries from a bare array. The list is null for a null body.
     */
    public static class FullJobListResp extends SimpleResp {
        public List<FullJobInfo> fullJobs;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONArray array = (JSONArray) j;

            FullJobInfo fullJob;

            if (array != null) {
                fullJobs = new ArrayList<FullJobInfo>();

                for (int i = 0; i < array.size(); i++) {
                    fullJob = new FullJobInfo();
                    JSONObject object = array.getJSONObject(i);
                    fullJob.duty = object.getString("position");
                    fullJob.company = object.getString("companyName");
                    fullJob.jobContent = object.getString("workContent");
                    fullJob.department = object.getString("departmentName");
                    fullJob.id = object.getIntValue("id");
                    fullJob.startTime = object.getLongValue("workStartTime");
                    fullJob.endTime = object.getLongValue("workEndTime");
                    fullJob.timeStr = AppUtils.formatYearMonthRange(fullJob.startTime, fullJob.endTime);

                    fullJobs.add(fullJob);
                }
            }

        }
    }

    /**
     * Parses one education entry. Its duration text is built from the start and end times. Unlike
     * the resume parser, it does not set an index.
     */
    public static class EducationResp extends SimpleResp {
        public Education education;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONObject object = (JSONObject) j;

            if (object != null) {
                education = new Education();
                education.id = object.getIntValue("id");
                education.professional = object.getString("professional");
                education.education = object.getString("education");
                education.school = object.getString("schoolName");
                education.startTime = object.getLongValue("startTime");
                education.endTime = object.getLongValue("endTime");
                education.duration = AppUtils.formatYearMonthRange(education.startTime, education.endTime);
            }

        }
    }

    /**
     * Parses education entries from a bare array. The list is null for a null body, and no entry
     * gets an index.
     */
    public static class EducationListResp extends SimpleResp {
        public List<Education> educations;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONArray array = (JSONArray) j;

            if (array != null) {
                Education education = null;
                educations = new ArrayList<Education>();
                for (int i = 0; i < array.size(); i++) {
                    education = new Education();
                    JSONObject object = array.getJSONObject(i);
                    education.id = object.getIntValue("id");
                    education.professional = object.getString("professional");
                    education.education = object.getString("education");
                    education.school = object.getString("schoolName");
                    education.startTime = object.getLongValue("startTime");
                    education.endTime = object.getLongValue("endTime");
                    education.duration = AppUtils.formatYearMonthRange(education.startTime, education.endTime);

                    educations.add(education);
                }
            }

        }
    }

    /**
     * Parses certificates from a bare array. Each time is shown as year and month.
     */
    public static class CertListResp extends SimpleResp {
        public List<Cert> certs;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONArray array = (JSONArray) j;

            if (array != null) {
                Cert cert = null;
                certs = new ArrayList<Cert>();
                for (int i = 0; i < array.size(); i++) {
                    cert = new Cert();
                    JSONObject object = array.getJSONObject(i);
                    cert.id = object.getIntValue("id");
                    cert.time = object.getLongValue("getTime");
                    cert.name = object.getString("name");
                    cert.timeStr = AppUtils.formatTime(cert.time, "yyyy-MM");

                    certs.add(cert);
                }
            }

        }
    }

    /**
     * Parses a single certificate. It is null for a null body.
     */
    public static class CertResp extends SimpleResp {
        public Cert cert;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONObject object = (JSONObject) j;

            if (object != null) {
                cert = new Cert();
                cert.id = object.getIntValue("id");
                cert.time = object.getLongValue("getTime");
                cert.name = object.getString("name");
                cert.timeStr = AppUtils.formatTime(cert.time, "yyyy-MM");
            }
        }
    }

    /**
     * Parses the user's intent job categories together with the full category list, and marks
     * which categories in the full list are selected.
     */
    public static class JobCategoryListResp extends SimpleResp {
        public List<JobCategory> intentJobCategorys;
        public List<JobCategory> allJobCategorys;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONObject object = (JSONObject) j;

            if (object != null) {
                allJobCategorys = new ArrayList<JobCategory>();
                intentJobCategorys = new ArrayList<JobCategory>();
                // The names of the intent categories are collected first, so the full list can be
                // marked as it is read.
                List<String> selectNames = new ArrayList<>();

                JSONObject itemJ;
                JSONArray array = object.getJSONArray("intentJobCategories");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        itemJ = array.getJSONObject(i);
                        JobCategory job = new JobCategory();
                        job.id = itemJ.getIntValue("id");
                        job.name = itemJ.getString("name");
                        intentJobCategorys.add(job);
                        selectNames.add(job.name);
                    }
                }


                array = object.getJSONArray("allJobCategories");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        itemJ = array.getJSONObject(i);
                        JobCategory job = new JobCategory();
                        job.id = itemJ.getIntValue("id");
                        job.name = itemJ.getString("name");
                        // Matching is by name, not by id. Every category in the full list whose
                        // name equals an intent category's name is marked selected, duplicates
                        // included.
                        if (selectNames.contains(job.name)) {
                            job.isSelected = true;
                        }
                        allJobCategorys.add(job);
                    }
                }

            }
        }
    }

    /**
     * Reads signing data for uploads. The "signature" key fills auth.
     */
    public static class CloudSignResp extends SimpleResp {
        public String auth;
        public String appid;
        public String bucket;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            appid = object.getString("appid");
            auth = object.getString("signature");
            bucket = object.getString("bucket");

        }
    }

    /**
     * Parses the wallet summary: available and frozen balances and two setup flags.
     */
    public static class WalletResp extends SimpleResp {
        public float availableBalance;
        public float freezedBalance;
        public boolean isCardBinded;
        public boolean isTransPasswordSet;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj = (JSONObject) j;
            availableBalance = obj.getFloatValue("balance");
            freezedBalance = obj.getFloatValue("freeze");
            // Both flags are true only for the value 1. A value of 0, a missing key or any other
            // number gives false.
            isCardBinded = obj.getIntValue("cardBindedStatus") == 1;
            isTransPasswordSet = obj.getIntValue("transactionPasswordStatus") == 1;
        }
    }

    /**
     * Reads a payment token and card id. Both keep their initial "" and 0 when the body is null,
     * but a body without payToken sets it to null.
     */
    public static class WalletSendResp extends SimpleResp {
        public String payToken = "";
        public long cardId = 0;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject obj = (JSONObject) j;
                payToken = obj.getString("payToken");
                cardId = obj.getLongValue("cardId");
            }
        }
    }

    /**
     * Parses the total score and its detail items. The body must contain "detailList", because the
     * loop calls size() on it.
     */
    public static class ScoreInfoListResp extends SimpleResp {
        public List<ScoreInfo> infos;
        public int score;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                infos = new ArrayList<ScoreInfo>();
                JSONObject object = (JSONObject) j;
                score = object.getIntValue("totalScore");
                JSONArray array = object.getJSONArray("detailList");
                JSONObject item;
                for (int i = 0; i < array.size(); i++) {
                    ScoreInfo info = new ScoreInfo();
                    item = array.getJSONObject(i);
                    info.title = item.getString("name");
                    info.status = item.getString("status");
                    info.action = item.getString("redirectAction");
                    info.score = item.getIntValue("score");
                    infos.add(info);
                }
            }
        }
    }

    /**
     * Reads the amounts of a payment: resulting balance, deducted amount, fee, total and recharge
     * amount.
     */
    public static class PayResp extends SimpleResp {
        public double balance;
        //扣除的款项
        public double transAmount;
        public double poundage;
        public double totalAmount;
        public double rechargeAmount;
        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj = (JSONObject) j;
            try{
                balance = obj.getDoubleValue("balance");
            }catch (Exception e){
                balance = obj.getDoubleValue("balance");
            }
            try{
                transAmount = obj.getDoubleValue("transAmount");
            }catch (Exception e){
                transAmount = obj.getDoubleValue("transAmount");
            }
            try{
                poundage = obj.getDoubleValue("poundage");
            }catch (Exception e){
                poundage = obj.getDoubleValue("poundage");
            }
            try{
                totalAmount = obj.getDoubleValue("totalAmount");
            }catch (Exception e){
                totalAmount = obj.getDoubleValue("totalAmount");
            }
            try{
                rechargeAmount = obj.getDoubleValue("rechargeAmount");
            }catch (Exception e){
                rechargeAmount = obj.getDoubleValue("rechargeAmount");
            }
        }
    }

    /**
     * Maps the "data" array of a body object to wallet transaction items. The time is formatted
     * for display while parsing, so only the formatted text is kept.
     */
    public static class TransactionListResp extends SimpleResp {
        public List<TransationItem> list;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            list = new ArrayList<TransationItem>();

            JSONObject object;
            JSONArray array = ((JSONObject) j).getJSONArray("data");
            TransationItem item;
            for (int i = 0; i < array.size(); i++) {
                object = array.getJSONObject(i);
                item = new TransationItem();
                item.acctName = object.getString("acctName");
                item.acctNo = object.getString("acctNo");
                item.type = object.getIntValue("businessType");
                item.businessDescription = object.getString("businessDescription");
                item.itemId = object.getLong("id");
                item.poundage = object.getFloatValue("poundage");
                item.status = object.getIntValue("status");
                item.amount = object.getFloatValue("transAmount");
                item.balacne = object.getFloatValue("transEndingBalance");
                item.code = object.getString("transNo");
                item.title = object.getString("transNote");
                // transTime is turned into display text by DisplayUtils.formatTimestamp.
                item.time = DisplayUtils.formatTimestamp(object.getLongValue("transTime"));
                item.typeName = object.getString("transTypeName");
                item.transType = object.getIntValue("transType");
                item.transOpenningBalance = object.getFloatValue("transOpenningBalance");

                list.add(item);
            }

        }
    }

    /**
     * Maps a second transaction list format from "data". Here status and amounts are read
     * differently from TransactionListResp.
     */
    public static class TransactionListBResp extends SimpleResp {

        public List<TransationItem> list;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            list = new ArrayList<TransationItem>();

            JSONObject object;
            JSONArray array = ((JSONObject) j).getJSONArray("data");
            TransationItem item;
            for (int i = 0; i < array.size(); i++) {
                object = array.getJSONObject(i);
                item = new TransationItem();

                item.busiType = object.getString("busiType");
                item.itemId = object.getLongValue("id");
                item.time = DisplayUtils.formatTimestamp(object.getLongValue("createTime"));
                item.images = object.getString("images");
                item.nickName = object.getString("nickName");
                item.typeName = object.getString("typeName");
                String status = object.getString("status");
                // The status is sent as text. Empty or missing gives -1; otherwise it is parsed,
                // so "2" gives 2.
                item.status = TextUtils.isEmpty(status) ? -1 : Integer.parseInt(status);

                item.title = object.getString("title");
                try{
                    item.amount = object.getFloatValue("transAmount");
                }catch (Exception e){
                    item.amount = object.getFloatValue("transAmount");
                }
                try{
                    item.poundage = object.getFloatValue("poundage");
                }catch (Exception e){
                    item.poundage = object.getFloatValue("poundage");
                }


                list.add(item);
            }

        }
    }

    /**
     * Parses the detail of one transaction into a TransationItem.
     */
    public static class TransactionDetailResp extends SimpleResp {
        public TransationItem item;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                item = new TransationItem();
                item.acctName = object.getString("acctName");
                item.acctNo = object.getString("acctNo");
                // Some keys are stored under other names: busiNo fills code, and failReason fills
                // businessDescription.
                item.code = object.getString("busiNo");
                item.busiType = object.getString("busiType");
                item.businessDescription = object.getString("failReason");
                item.nickName = object.getString("nickName");
                item.time = DisplayUtils.formatTimestamp(object.getLongValue("createTime"));
                try{
                    item.poundage = object.getFloatValue("poundage");
                }catch (Exception e){
                    item.poundage = object.getFloatValue("poundage");
                }

                String status = object.getString("status");
                // When status is empty, the item keeps TransationItem's default status.
                if (!TextUtils.isEmpty(object.getString("status"))) {
                    item.status = Integer.parseInt(status);
                }
                item.title = object.getString("title");
                try{
                    item.amount = object.getFloatValue("transAmount");
                }catch (Exception e){
                    item.amount = object.getFloatValue("transAmount");
                }

            }
        }
    }

    /**
     * Maps frozen funds from "data". Each entry must have freezeTime, because
     * getLong(...).longValue() is called on it.
     */
    public static class FreezeListResp extends SimpleResp {
        public List<TransationItem> list;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            list = new ArrayList<TransationItem>();

            JSONObject object;
            JSONArray array = ((JSONObject) j).getJSONArray("data");
            TransationItem item;
            for (int i = 0; i < array.size(); i++) {
                object = array.getJSONObject(i);
                item = new TransationItem();
                item.title = object.getString("freezeDesc");
                item.time = DisplayUtils.formatTimestamp(object.getLong("freezeTime").longValue());
                item.amount = object.getFloatValue("freezeAmount");

                list.add(item);
            }
        }
    }

    /**
     * Parses supported banks from a bare array into generic items, with bankName as the title and
     * bankCode as the detail.
     */
    public static class BankListResp extends SimpleResp {
        public List<SimpleItem> list;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            list = new ArrayList<SimpleItem>();
            JSONObject object;
            JSONArray array = (JSONArray) j;
            SimpleItem item;
            for (int i = 0; i < array.size(); i++) {
                object = array.getJSONObject(i);
                item = new SimpleItem();
                item.title = object.getString("bankName");
                item.detail = object.getString("bankCode");

                list.add(item);
            }
        }
    }

    /**
     * Reads the bank and card used for recharging. The fee is taken from "feeRate".
     */
    public static class RechargeInfoResp extends SimpleResp {
        public String cardNumber;
        public String bankName;
        public float fee;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            bankName = object.getString("bankName");
            cardNumber = object.getString("cardNumber");
            fee = object.getFloatValue("feeRate");
        }
    }

    /**
     * Reads a recharge result. transTime must be present, because getLong(...).longValue() is
     * called on it.
     */
    public static class RechargeResp extends SimpleResp {
        public String cardNumber;
        public String time;
        public String bank;
        public float amount;
        public String transCode;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            bank = object.getString("bankName");
            amount = object.getFloatValue("transAmount");
            cardNumber = object.getString("cardNumber");
            time = DisplayUtils.formatTimestamp(object.getLong("transTime").longValue());
            transCode = object.getString("transNo");
        }
    }

    /**
     * Reads the payee details of an Alipay withdrawal. time is the device's current time when
     * parsing, not a server value, and this parser does not set amount.
     */
    public static class ExtractAlipayResp extends SimpleResp {
        public String amount;
        public String time;
        public String paymentName;
        public String paymentNo;
        public String paymentAccount;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            paymentNo = object.getString("paymentNo");
            paymentName = object.getString("paymentName");
            time = DisplayUtils.formatTimestamp(System.currentTimeMillis());
            paymentAccount = object.getString("paymentAccount");

        }
    }

    /**
     * Has the same fields and parsing as RechargeResp.
     */
    public static class WithdrawResp extends RechargeResp {
    }

    /**
     * Reads a fee quote. All three amounts stay 0 when the body is null.
     */
    public static class PoundgeResp extends SimpleResp {
        public float poundage = 0;
        public float transAmount = 0;
        public float balance = 0;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                try{
                    transAmount = object.getFloatValue("transAmount");
                    poundage = object.getFloatValue("poundage");
                    balance = object.getFloatValue("balance");
                }catch (Exception e){
                    transAmount = object.getFloatValue("transAmount");
                    poundage = object.getFloatValue("poundage");
                    balance = object.getFloatValue("balance");
                }
            }
        }
    }

    /**
     * Reads the total balance and the part of it that can be withdrawn.
     */
    public static class WithdrawInfoResp extends SimpleResp {
        public float balance = 0;
        public float withdrawBalance = 0;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            try{
                balance = object.getFloatValue("balance");
            }catch (Exception e){
                balance = object.getFloatValue("balance");
            }
            try{
                withdrawBalance = object.getFloatValue("withdrawBalance");
            }catch (Exception e){
                withdrawBalance = object.getFloatValue("withdrawBalance");
            }
        }
    }

    /**
     * Parses job hunters from the "data" array of a body object into JobIntent entries with
     * roleType 1.
     */
    public static class JobHunterListResp extends SimpleResp {
        public List<JobIntent> myJobIntent;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            JSONObject item;
            myJobIntent = new ArrayList<JobIntent>();

            JSONArray array = object.getJSONArray("data");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    item = (JSONObject) array.get(i);
                    JobIntent jobIntent = new JobIntent();
                    jobIntent.id = item.getLongValue("id");
                    jobIntent.avater_url = item.getString("image");
                    try{
                        jobIntent.latitude = item.getDoubleValue("latitude");
                    }catch (Exception e){
                        jobIntent.latitude = item.getDoubleValue("latitude");
                    }
                    try {
                        jobIntent.longitude = item.getDoubleValue("longitude");
                    }catch (Exception e){
                        jobIntent.longitude = item.getDoubleValue("longitude");
                    }
                    jobIntent.createTime = item.getLongValue("createTime");
                    jobIntent.name = item.getString("name");
                    jobIntent.gender = item.getString("gender");
                    jobIntent.age = item.getIntValue("age");
                    jobIntent.content = item.getString("description");
                    // The "introduction" key fills evaluation, while "description" fills content.
                    jobIntent.evaluation = item.getString("introduction");
                    jobIntent.lastLocation = item.getString("lastLocation");
                    jobIntent.jobCount = item.getIntValue("jobCount");
                    // authStatus arrives as text. Only "PASSED" maps to 1; any other text or a
                    // missing key maps to 0.
                    jobIntent.authStatus = "PASSED".equals(item.getString("authStatus"))?1:0;
                    jobIntent.address = item.getString("address");
                    jobIntent.roleType = 1;

                    myJobIntent.add(jobIntent);
                }
            }

        }
    }

    /**
     * Builds the history of a job's steps from a bare array. Each step has an actor, phase,
     * action, time, materials, score and tags.
     */
    public static class JobStatetResp extends SimpleResp {
        public List<JobState> jobState;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONArray array = (JSONArray) j;

            JobState state;
            JSONObject object;

            // jobState is null for a null body and empty when the array has no entries.
            if (j != null) {
                jobState = new ArrayList<JobState>();
                if (array != null)
                    for (int i = 0; i < array.size(); i++) {
                        object = array.getJSONObject(i);
                        state = new JobState();
                        state.setId(object.getLongValue("id"));
                        state.setEmployeeName(object.getString("employeeName"));
                        state.setPhase(object.getString("phase"));
                        state.setAction(object.getString("action"));
                        state.setCreateTime(object.getLongValue("createTime"));
                        state.setActionStr(object.getString("actionDescription"));

                        state.setStuffDescription(object.getString("stuffDescription"));
                        state.setStuffImages(object.getString("stuffImages"));
                        state.setScore(object.getIntValue("score"));
                        state.setTagNames(object.getString("tagNames"));

                        jobState.add(state);
                    }
            }

        }
    }

    /**
     * Parses the user's bank cards from a bare array. Keys such as "cardID", "cardNo" and "imgURL"
     * are read with exactly these spellings.
     */
    public static class BankcardlistResp extends SimpleResp {
        public List<MyCard> myCards;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONArray array = (JSONArray) j;
            JSONObject object;
            if (j != null) {
                myCards = new ArrayList<MyCard>();
                if (array != null && array.size() > 0) {
                    int n = array.size();
                    for (int i = 0; i < n; i++) {
                        object = (JSONObject) array.get(i);
                        MyCard myCard = new MyCard();
                        myCard.setId(object.getLongValue("cardID"));
                        myCard.setBankName(object.getString("bankName"));
                        myCard.setCardTpye(object.getString("cardType"));
                        myCard.setBankNum(object.getString("cardNo"));
                        myCard.setColor(object.getString("cardColor"));
                        myCard.setImgUrl(object.getString("imgURL"));
                        myCard.setMobile(object.getString("phoneNo"));

                        myCards.add(myCard);
                    }
                }
            }

        }
    }

    /**
     * Reads the card details returned by the first step of binding a card. The "issuer" key fills
     * the bank name.
     */
    public static class BindcardStep1Resp extends SimpleResp {
        public MyCard card;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object;
            if (j != null) {
                object = (JSONObject) j;
                card = new MyCard();
                card.setBankName(object.getString("issuer"));
                card.setCardTpye(object.getString("cardType"));
                card.setBankNum(object.getString("cardNo"));
            }
        }
    }

    /**
     * Copies the order parameters for the Alipay payment into an AlipayOrder, as sent. transAmount
     * is read as a float.
     */
    public static class AlipayParamResp extends SimpleResp {
        public AlipayOrder product;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object;
            if (j != null) {
                object = (JSONObject) j;
                product = new AlipayOrder();
                product.service = object.getString("service");
                product.partner = object.getString("partner");
                product.signType = object.getString("signType");
                product.sign = object.getString("sign");
                product.appId = object.getString("appId");

                product.outTradeNo = object.getString("outTradeNo");
                product.notifyUrl = object.getString("notifyUrl");
                product.subject = object.getString("subject");
                product.sellerId = object.getString("sellerId");
                product.body = object.getString("body");
                product.secureKey = object.getString("secureKey");
                product.transAmount = object.getFloatValue("transAmount");
            }
        }
    }

    /**
     * Parses group notices from a bare array. Each notice has ids, text, images and two
     * timestamps.
     */
    public static class GroupNoticeResp extends SimpleResp {

        public List<GroupNotice> notices;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONArray array = (JSONArray) j;
            JSONObject object;
            if (j != null) {
                notices = new ArrayList<GroupNotice>();
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        object = (JSONObject) array.get(i);
                        GroupNotice note = new GroupNotice();
                        note.setId(object.getLongValue("id"));
                        note.setJobId(object.getLongValue("jobId"));
                        note.setNotice(object.getString("content"));
                        note.setImgs(object.getString("images"));
                        note.setCreateTime(object.getLongValue("createTime"));
                        note.setUpdateTime(object.getLongValue("updateTime"));
                        notices.add(note);
                    }
                }

            }
        }
    }

    /**
     * Reads the latest version and its description. The body must contain a "currentVer" object.
     */
    public static class CheckVersionResp extends SimpleResp {
        public String newFullVer;
        public String description;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj = (JSONObject) j;
            JSONObject obj2 = obj.getJSONObject("currentVer");
            newFullVer = obj2.getString("fullVer");
            description = obj2.getString("description");
        }
    }

    /**
     * Parses the user's own profile into a Person, including comma-separated evaluations and
     * photos.
     */
    public static class PersonInfoResp extends SimpleResp {
        public Person person;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            if (object != null) {
                person = new Person();
                person.avatar = object.getString("avatar");
                person.fullName = object.getString("name");
                person.nickName = object.getString("nickName");
                person.authInfo = object.getString("authInfo");
                person.gender = object.getString("gender");
                person.city = object.getString("cityName");
                person.province = object.getString("province");
                person.identity = object.getString("identity");
                try {
                    // getLong gives null when birthday is absent, so longValue() throws and the
                    // catch leaves person.birthday unchanged. A present value is formatted as
                    // yyyy-MM-dd.
                    person.birthday = AppUtils.formatDate(object.getLong("birthday").longValue(), "yyyy-MM-dd");
                } catch (Exception e) {
                    // no birthday given
                }
                person.introduction = object.getString("introduction");
                String evaluations = object.getString("evaluation");
                String photos = object.getString("images");
                // Both lists are split on commas, and each is only set when its text is non-empty.
                if (!TextUtils.isEmpty(evaluations)) {
                    String[] strs = evaluations.split(",");
                    person.evaluations = new ArrayList<String>(Arrays.asList(strs));
                }
                if (!TextUtils.isEmpty(photos)) {
                    String[] strs = photos.split(",");
                    person.photos = new ArrayList<String>(Arrays.asList(strs));
                }
            }
        }
    }

    /**
     * Parses the company's own profile, including its address list, business scope and photos.
     */
    public static class EnterPriseInfoResp extends SimpleResp {
        public Company company;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            if (object != null) {
                company = new Company();
                company.avatar = object.getString("logo");
                company.address = object.getString("address");
                company.fullName = object.getString("name");
                company.brief = object.getString("introduction");
                company.phone = object.getString("phone");
                company.webSite = object.getString("webSiteUrl");
                company.email = object.getString("email");
                company.contact = object.getString("contactPeople");
                // The address list is turned back into text and bound by fastjson to
                // LocationAddress objects. When the key is missing, the field keeps Company's
                // default.
                if (object.getJSONArray("addressList") != null)
                    company.addressList = JSONArray.parseArray(object.getJSONArray("addressList").toJSONString(), LocationAddress.class);
                String majorBusinesses = object.getString("busunessScope");
                String photos = object.getString("images");
                if (!TextUtils.isEmpty(majorBusinesses)) {
                    String[] strs = majorBusinesses.split(",");
                    company.majorBusinesses = new ArrayList<String>(Arrays.asList(strs));
                }
                if (!TextUtils.isEmpty(photos)) {
                    String[] strs = photos.split(",");
                    company.photos = new ArrayList<String>(Arrays.asList(strs));
                }
            }

        }
    }

    /**
     * Parses review records from a bare array. Each record's time is formatted as yyyy-MM-dd
     * HH:mm.
     */
    public static class VerifyStatusListResp extends SimpleResp {
        public List<VerifyStatus> statuses;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONObject obj;
            JSONArray array = (JSONArray) j;

            if (j != null) {
                statuses = new ArrayList<VerifyStatus>();
                for (int i = 0; i < array.size(); i++) {
                    VerifyStatus status = new VerifyStatus();
                    obj = array.getJSONObject(i);
                    status.reason = obj.getString("reason");
                    status.status = obj.getString("status");
                    status.reasonDetail = obj.getString("reasonDetail");
                    status.time = AppUtils.formatTime(obj.getLongValue("createTime"), "yyyy-MM-dd HH:mm");
                    statuses.add(status);
                }

            }
        }
    }

    /**
     * Parses one job through parseJobJason, along with its publisher.
     */
    public static class JobDetailResp extends SimpleResp {
        public NetPartTimeJob job;
        public User user;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {

                JSONObject object = (JSONObject) j;
                user = new User();

                // The job is parsed from the same body object as the user. The user is attached to
                // the job only when a "user" object exists; otherwise this.user is an empty User
                // and job.user keeps NetPartTimeJob's default.
                job = Resp.parseJobJason(j);
                JSONObject u = object.getJSONObject("user");

                if (u != null){
                    user.fullName = u.getString("fullName");
                    user.avatar = u.getString("avatar");
                    user.uid = u.getLong("systemUid");
                    job.user = user;
                }

            }

        }
    }

    /**
     * Extends the job detail with related jobs and an additional job.
     */
    public static class JobDetailBResp extends JobDetailResp {
        public List<NetPartTimeJob> distinctList;
        public NetPartTimeJob addtionalJob;

        @Override
        protected void parseBody(JSON j) {
            // super runs first, so job and user are set before the extra keys are read.
            super.parseBody(j);
            if (j != null) {

                JSONObject object = (JSONObject) j;

                JSONArray array = object.getJSONArray("distinctJobList");
                distinctList = new ArrayList<NetPartTimeJob>();
                // A missing "distinctJobList" leaves distinctList empty rather than null.
                if (array!=null)
                for (int i=0;i<array.size();i++){
                    distinctList.add(Resp.parseJobJason(array.getJSONObject(i)));
                }

                // parseJobJason returns null when "jobAddtional" is missing, which leaves
                // addtionalJob null.
                addtionalJob = Resp.parseJobJason(object.getJSONObject("jobAddtional"));
            }

        }
    }

    /**
     * Parses a list of jobs and, when present, counters per job state.
     */
    public static class JobListResp extends SimpleResp {
        public List<NetPartTimeJob> jobs;
        public int applying;
        public int working;
        public int toPay;
        public int toEvaluated;
        public int toPublish;
        public int checking;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);

            JSONArray array;
            if (j != null) {
                // Accepts either an object with a "data" array and optional "ext" counters, or a
                // bare array. The counters stay 0 for the bare array or when "ext" is missing.
                if (j instanceof JSONObject) {
                    JSONObject obj = (JSONObject) j;
                    array = obj.getJSONArray("data");
                    JSONObject count = obj.getJSONObject("ext");
                    if (count != null){
                        applying = count.getIntValue("applying");
                        toEvaluated = count.getIntValue("toEvaluated");
                        toPay = count.getIntValue("toPay");
                        working = count.getIntValue("working");
                        toPublish = count.getIntValue("toPublish");
                        checking = count.getIntValue("checking");
                    }
                } else
                    array = (JSONArray) j;
                jobs = new ArrayList<NetPartTimeJob>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    NetPartTimeJob netPartTimeJob=Resp.parseJobJason(jsonObject);
                    // 集成用户
                    JSONObject u = jsonObject.getJSONObject("user");

                    // Every job gets a User, which is empty when the entry has no "user" object,
                    // so job.user is set for each job here.
                    User user = new User();
                    netPartTimeJob.user = user;
                    if (u != null){
                        user.fullName = u.getString("fullName");
                        user.avatar = u.getString("avatar");
                        user.uid = u.getLong("systemUid");
                    }
                    jobs.add(netPartTimeJob);
                }

            }
        }
    }

    /**
     * Parses job invitations from a bare array. Each has the employee's image and name, the
     * creation time and a status.
     */
    public static class JobInvitationResp extends SimpleResp {
        public List<JobInvitation> list;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JobInvitation invitation = new JobInvitation();
                    JSONObject job = array.getJSONObject(i);
                    invitation.avatar = job.getString("employeeImage");
                    invitation.name = job.getString("employeeName");
                    // The creation time is formatted for display while parsing.
                    invitation.time = DisplayUtils.formatDateTime(job.getLongValue("createTime"));
                    invitation.action = job.getString("status");
                    // Three server status texts are replaced with shorter display texts. Any other
                    // text is kept unchanged.
                    if (invitation.action.equals("新建邀请")) invitation.action = "邀请中";
                    else if (invitation.action.equals("雇员同意")) invitation.action = "已同意";
                    else if (invitation.action.equals("雇员拒绝")) invitation.action = "已拒绝";
                    list.add(invitation);
                }
            }
        }
    }


    /**
     * Parses the people taking part in a job, together with counters for each state.
     */
    public static class JobManagerPersonListResp extends SimpleResp {
        public List<JobManagerPerson> persons;
        public int evaluated;
        public int toEvaluated;
        public int appling;
        public int working;
        public int topay;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                persons = new ArrayList<JobManagerPerson>();
                JSONObject per;
                JSONArray array = object.getJSONArray("data");
                if (array != null)
                    for (int i = 0; i < array.size(); i++) {
                        per = array.getJSONObject(i);
                        JobManagerPerson person = new JobManagerPerson();
                        person.uid = per.getLongValue("employeeUid");
                        person.taskId = per.getLongValue("taskId");
                        person.name = per.getString("nickName");
                        person.avatar = per.getString("employeeImage");
                        person.action = per.getString("action");
                        person.operateAction = per.getString("operateAction");
                        person.labelType=per.getIntValue("labelType");
                        person.phase=per.getIntValue("phase");
                        person.status=per.getIntValue("status");
                        // Gender text and age are derived with AppUtils from the raw gender and
                        // birthday values.
                        person.gender=AppUtils.getGenderText(per.getString("gender"));
                        person.age=AppUtils.getAgeFromBirthTime(per.getLongValue("birthday"));

                        Logger.debug("","工作状态-->"+person.action);
                        // canEdit is true when action is "25" or "00", or when phase is 2 and
                        // status is 3. For example, action "10" with phase 2 and status 3 can be
                        // edited, but action "10" with phase 2 and status 1 cannot.
                        if ("25".equals(person.action)||"00".equals(person.action)||(person.phase == 2&&person.status==3)){
                            person.canEdit=true;
                        }else{
                            person.canEdit=false;
                        }

                        person.time = per.getLongValue("updateTime");
                        person.actionDescription = per.getString("actionDescription");
                        // isNew is true only when redPointFlag equals 1.
                        person.isNew = per.getIntValue("redPointFlag") == 1;

                        persons.add(person);

                    }
                // The counters come from "ext" and stay 0 when it is missing. The JSON keys
                // "appling" and "topay" are read exactly as spelled.
                JSONObject ext = object.getJSONObject("ext");
                if (ext != null) {
                    evaluated = ext.getIntValue("evaluated");
                    toEvaluated = ext.getIntValue("toEvaluated");
                    appling = ext.getIntValue("appling");
                    working = ext.getIntValue("working");
                    topay = ext.getIntValue("topay");
                }
            }
        }
    }

    /**
     * Reads a job's deposit total and balance, and two application settings; "approveApply" fills
     * autoApply.
     */
    public static class JobDepositResp extends SimpleResp {
        public float balance, total;
        private String avatar;
        public int openApply, autoApply;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);


            JSONObject obj = (JSONObject) j;
            total = obj.getFloatValue("deposit");
            balance = obj.getFloatValue("depositBalance");
            openApply = obj.getIntValue("openApply");
            autoApply = obj.getIntValue("approveApply");
            avatar = obj.getString("avatar");
        }
    }

    /**
     * Maps deposit history from "data" into TransationItem objects. typeName carries the avatar
     * text and title carries the nick name.
     */
    public static class JobDepositHistoryResp extends SimpleResp {
        public List<TransationItem> list;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj;
            JSONArray array = ((JSONObject) j).getJSONArray("data");
            list = new ArrayList<TransationItem>();
            for (int i = 0; i < array.size(); i++) {
                obj = array.getJSONObject(i);
                TransationItem item = new TransationItem();

                item.typeName = obj.getString("avatar");
                item.title = obj.getString("nickName");
                item.amount = obj.getFloatValue("amount");
                item.time = DisplayUtils.formatTimestamp(obj.getLongValue("createTime"));

                list.add(item);
            }
        }
    }

    /**
     * Reads the figures needed before closing a job. "settledNumber" and "unsettledNumber" fill
     * paiedNumber and unpaiedNumber.
     */
    public static class CloseJobDataResp extends SimpleResp {
        public float depositTotal, depositLeft;
        public int workingNumber, needNumber, paiedNumber, unpaiedNumber;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj = (JSONObject) j;
            workingNumber = obj.getIntValue("workingNumber");
            depositLeft = obj.getFloatValue("depositLeft");
            needNumber = obj.getIntValue("needNumber");
            depositTotal = obj.getFloatValue("deposit");

            paiedNumber = obj.getIntValue("settledNumber");
            unpaiedNumber = obj.getIntValue("unsettledNumber");
        }
    }

    /**
     * Reads the result of closing a job. amount is taken from the "balance" key.
     */
    public static class CloseJobResp extends SimpleResp {
        public String time;
        public float amount;
        public String type;
        public String transNo;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj = (JSONObject) j;
            type = obj.getString("transType");
            transNo = obj.getString("transNo");
            try {
                amount = obj.getFloatValue("balance");
            }catch (Exception e){
                amount = obj.getFloatValue("balance");
            }
            // The time is shown as yyyy-MM-dd HH:mm.
            time = DisplayUtils.formatDateTime(obj.getLongValue("transTime"), "yyyy-MM-dd HH:mm");

        }
    }

    /**
     * Builds the chat list from a bare array. Pinned chats are moved to the top in the order
     * system, group, then normal, and a header row is inserted after them.
     */
    public static class ChatListResp extends SimpleResp {
        public List<MessageListItem> chatList;
        public int unreadCount;
        public int topSize;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {

                JSONArray array = (JSONArray) j;
                chatList = new ArrayList<MessageListItem>();
                // topSize counts the pinned rows and later decides where the header row goes.
                topSize = 0;
                boolean hasSysTop = false;
                boolean hasGroupTop = false;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject chat = array.getJSONObject(i);
                    int type = chat.getIntValue("type");

                    MessageListItem item = new MessageListItem();

                    // Each item records the current user's id from User, so the item is tied to
                    // whoever is logged in while parsing.
                    item.setUserId(User.getUser().getCurUid());
                    item.setChatId(chat.getLongValue("id"));

                    item.setObjectId(chat.getLongValue("objectId"));
                    item.setType(type);
                    item.setObjectType(chat.getIntValue("objectType"));
                    item.setGroupId(chat.getLongValue("groupId"));

                    item.setToUID(chat.getLongValue("toUID"));
                    item.setOwnerUid(chat.getLongValue("ownerUid"));
                    item.setNoDisturb(chat.getIntValue("doNotDisturb"));
                    item.setAnnouncement(chat.getString("announcement"));
                    item.setAvatar(chat.getString("image"));
                    item.setTitle(chat.getString("name"));
                    item.setToAccount(chat.getString("toAccount"));
                    // The unread count comes from the item's local IM conversation, not from the
                    // JSON, and is added to unreadCount, which starts at 0 on a new instance.
                    int num = (int) item.getConversation().getUnreadCount();
                    item.setUnreadNum(num);
                    unreadCount += num;

                    // For example, arrivals A(-3), S(-1), G(-2), X(0), B(-3) give [A], then [S,A],
                    // [S,G,A], [S,G,A,X], and finally [S,G,B,A,X]. topSize is then 4, so the
                    // header goes in at index 4: [S,G,B,A,header,X].
                    switch (item.getType()) {
                        case -1://系统提醒置顶
                            chatList.add(0, item);
                            topSize++;
                            hasSysTop = true;
                            break;
                        case -2://群聊置顶
                            chatList.add(hasSysTop ? 1 : 0, item);
                            topSize++;
                            hasGroupTop = true;
                            break;
                        case -3://普通置顶
                            // A normal pin goes after the system and group pins present so far.
                            // With one of each present, it is inserted at index 2, ahead of
                            // earlier normal pins.
                            chatList.add(hasSysTop ? (hasGroupTop ? 2 : 1) : hasGroupTop ? 1 : 0, item);
                            topSize++;
                            break;
                        default:
                            chatList.add(item);
                            break;
                    }

                }
                // header row placed after the pinned chats
                MessageListItem item = new MessageListItem();
                // Type -10 marks the header row. Its index equals the number of pinned rows, so it
                // sits right after them.
                item.setType(-10);
                item.setTitle("聊天消息");
                chatList.add(topSize, item);
            }
        }
    }

    /**
     * Parses one chat into a MessageListItem and adds its local unread count.
     */
    public static class ChatResp extends SimpleResp {
        public MessageListItem chatItem;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                chatItem = new MessageListItem();
                chatItem.setChatId(object.getLongValue("id"));
                chatItem.setType(object.getIntValue("type"));
                chatItem.setGroupId(object.getLongValue("groupId"));
                chatItem.setNoDisturb(object.getIntValue("doNotDisturb"));

                chatItem.setAnnouncement(object.getString("announcement"));
                chatItem.setAvatar(object.getString("image"));
                chatItem.setTitle(object.getString("name"));

                chatItem.setToUID(object.getLongValue("toUID"));
                chatItem.setToAccount(object.getString("toAccount"));
                chatItem.setObjectId(object.getLongValue("objectId"));
                chatItem.setOwnerUid(object.getLongValue("ownerUid"));

                // The conversation is opened as a one-to-one chat by toAccount, whatever the
                // chat's type. The time shown is the moment of parsing.
                IMConversation conversation = IMConversation.openC2C(chatItem.getToAccount());
                long time = System.currentTimeMillis();
                chatItem.setTime(AppUtils.formatTime(time, "MM-dd HH:mm"));
                chatItem.setTimeLong(time);
                chatItem.setUnreadNum((int) conversation.getUnreadCount());

            }
        }
    }

    /**
     * Copies the returned personal profile into the shared User and saves it.
     */
    public static class PersonCompleteInfoResp extends SimpleResp {
        public User user;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject obj = (JSONObject) j;
                // user refers to the object returned by User.getUser(), so the change made here is
                // the one that is saved.
                user = User.getUser();
                user.avatar = obj.getString("avatar");
                user.gender = obj.getString("gender");
                user.username = obj.getString("name");
                user.introduction = obj.getString("introduction");
                user.save();
            }
        }
    }

    /**
     * Copies the returned company profile into the shared User and saves it. The "logo" key fills
     * the avatar.
     */
    public static class CompanyCompleteInfoResp extends SimpleResp {
        public User user;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject obj = (JSONObject) j;
                user = User.getUser();
                user.avatar = obj.getString("logo");
                user.username = obj.getString("name");
                user.introduction = obj.getString("introduction");
                user.save();
            }
        }
    }

    /**
     * Sorts contacts from a bare array into three lists: confirmed friends, pending friend
     * requests, and job accounts.
     */
    public static class FriendListResp extends SimpleResp {
        public List<Friend> newFriendList;
        public List<Friend> friendList;
        public List<Friend> jobAccountList;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;

                newFriendList = new ArrayList<Friend>();
                friendList = new ArrayList<Friend>();
                jobAccountList = new ArrayList<Friend>();

                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Friend friend = new Friend();
                    friend.setId(obj.getIntValue("id"));
                    friend.setFriendId(obj.getLongValue("friendUid"));
                    friend.setAvatar(obj.getString("image"));
                    friend.setName(obj.getString("name"));
                    friend.setType(obj.getIntValue("type"));
                    friend.setStatus(obj.getIntValue("status"));
                    // The index letter comes from the friend's name through PinyinUtils.
                    friend.setAlpha(PinyinUtils.getFirstLetter(friend.getName()));
                    // Type 1 entries are friends when their status is 2 and new friends otherwise.
                    // Any other type goes to jobAccountList. For example, type 1 with status 1 is
                    // a new friend, and type 3 is a job account.
                    if (friend.getType() == 1) {//员工
                        if (friend.getStatus() == 2) {//好友
                            friendList.add(friend);
                        } else {
                            newFriendList.add(friend);
                        }
                    } else {
                        jobAccountList.add(friend);
                    }
                }
            }
        }
    }

    /**
     * Counts unread messages across all chats in a bare array by opening each chat's local IM
     * conversation.
     */
    public static class UnreadChatListResp extends SimpleResp {
        public int unreadCount;
        public int unreadInviteCount;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {

                JSONArray array = (JSONArray) j;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject chat = array.getJSONObject(i);
                    String account = chat.getString("toAccount");
                    IMConversation conversation;
                    // Type 2 entries are opened as group conversations; all other types are opened
                    // as one-to-one conversations.
                    if (chat.getIntValue("type") == 2)
                        conversation = IMConversation.openGroup(account);
                    else
                        conversation = IMConversation.openC2C(account);
                    int num = (int) conversation.getUnreadCount();
                    unreadCount += num;
                    // Unread messages of the "invitation" account are counted in both totals.
                    if ("invitation".equals(account)) unreadInviteCount += num;
                }
            }
        }
    }

    /**
     * Reads a single friendship status. It stays 0 for a null body.
     */
    public static class FriendStatusResp extends SimpleResp {
        public int status;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject obj = (JSONObject) j;
                status = obj.getIntValue("status");
            }
        }
    }

    /**
     * Parses items from a bare array into IllegalActivity.IllegalItem objects, each with an id and
     * a name.
     */
    public static class IllegalListResp extends SimpleResp {
        public List<IllegalActivity.IllegalItem> items;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                items = new ArrayList<>();
                JSONArray array = (JSONArray) j;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    IllegalActivity.IllegalItem item = new IllegalActivity.IllegalItem();
                    item.id = obj.getIntValue("id");
                    item.name = obj.getString("name");
                    items.add(item);
                }
            }
        }
    }

    /**
     * Parses company or personal verification details, and copies the status into the shared User,
     * which it then saves.
     */
    public static class AuthEPResp extends SimpleResp {
        public AuthStatusModel model;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                model = new AuthStatusModel();
                User user = User.getUser();
                String authName;
                // The verified name is the person's name when authType is 1, and the corporation
                // name for any other value.
                if (object.getIntValue("authType") == 1) {
                    authName = object.getString("personName");
                } else {
                    authName = object.getString("enterpriseCorporation");
                }
                model.setEnterpriseCorporation(authName);
                model.setEnterpriseIDNumber(object.getString("corporationIdnumber"));
                String status = object.getString("status");
                model.setStatus(status);
                model.setDatetime(object.getLongValue("updateTime"));
                model.setAuthType(object.getIntValue("authType"));
                // The code and name shown use the enterprise fields when authType is 0, and the
                // personal fields for any other value. Note that this check and the name check
                // above test different values.
                if (model.getAuthType() == 0) {
                    model.setCode(object.getString("enterpriseNumber"));
                    model.setName(object.getString("name"));
                } else {
                    model.setCode(object.getString("personIdNumber"));
                    model.setName(object.getString("personName"));
                }
                // hasAuthorized is updated first. authedName is only replaced when getAuthStatus()
                // then reports PASSED.
                user.hasAuthorized = status;
                if (user.getAuthStatus() == User.AuthStatus.PASSED) {
                    user.authedName = authName;
                }
                user.hasAuthorized = status;
                user.save();
            }
        }
    }

    /**
     * Parses personal verification details and copies the status, and the name once it has passed,
     * into the shared User, which it then saves.
     */
    public static class AuthPersonResp extends SimpleResp {
        public AuthStatusModel model;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONObject object = (JSONObject) j;
                model = new AuthStatusModel();
                User user = User.getUser();
                String status = object.getString("status");
                model.setStatus(status);
                model.setDatetime(object.getLongValue("updateTime"));
                model.setCode(object.getString("idNumber"));
                String name = object.getString("name");
                model.setName(name);
                user.hasAuthorized = status;
                if (user.getAuthStatus() == User.AuthStatus.PASSED) {
                    user.authedName = name;
                }
                user.hasAuthorized = status;
                user.save();
            }
        }
    }

    /**
     * Parses a history of verification records from a bare array, each with an id, status, time,
     * reason, code and name.
     */
    public static class AuthStatusResp extends SimpleResp {
        public List<AuthStatusModel> model;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                this.model = new ArrayList<AuthStatusModel>();
                User.getUser();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    AuthStatusModel model = new AuthStatusModel();
                    model.setId(object.getIntValue("id"));
                    model.setStatus(object.getString("status"));
                    model.setDatetime(object.getLongValue("updateTime"));
                    model.setReason(object.getString("reason"));
                    object.getString("code");
                    model.setCode(object.getString("code"));
                    model.setName(object.getString("name"));
                    this.model.add(model);
                }
            }
        }
    }

    /**
     * Reads the URL of the user's personal video.
     */
    public static class VideoResp extends SimpleResp {
        public VideoInfo video;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                video = new VideoInfo();
                JSONObject object = (JSONObject) j;
                video.personalVidioUrl = object.getString("personalVidioUrl");
            }
        }
    }

    /**
     * Parses the selected tags from a bare array. A parent only gets its id, and its children come
     * from "tagList".
     */
    public static class SelectedTagsResp extends SimpleResp {
        public List<Tag> tags = new ArrayList<Tag>();

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                JSONArray array = (JSONArray) j;
                for (int i = 0; i < array.size(); i++) {
                    Tag tag = new Tag();
                    JSONObject object = array.getJSONObject(i);
                    tag.id = object.getIntValue("id");
                    JSONArray children = object.getJSONArray("tagList");
                    // Without "tagList", tag.childs keeps the Tag default.
                    if (children != null) {
                        List<Tag> list = new ArrayList<Tag>();
                        for (int k = 0; k < children.size(); k++) {
                            Tag child = new Tag();
                            JSONObject item = children.getJSONObject(k);
                            child.id = item.getIntValue("id");
                            child.type = item.getIntValue("type");
                            child.name = item.getString("name");
                            list.add(child);
                        }
                        tag.childs = list;
                    }
                    tags.add(tag);
                }
            }
        }
    }

    /**
     * Parses a tag tree from either of two body shapes, picked by the JSON type of the body.
     */
    public static class TagListResp extends SimpleResp {
        public List<Tag> tags = new ArrayList<Tag>();

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                // The array form reads id, type and name, and takes the children from "tags".
                if (j instanceof JSONArray) {
                    JSONArray array = (JSONArray) j;
                    for (int i = 0; i < array.size(); i++) {
                        Tag tag = new Tag();
                        JSONObject object = array.getJSONObject(i);
                        tag.id = object.getIntValue("id");
                        tag.type = object.getIntValue("type");
                        tag.name = object.getString("name");
                        JSONArray children = object.getJSONArray("tags");
                        if (children != null) {
                            List<Tag> list = new ArrayList<Tag>();
                            for (int k = 0; k < children.size(); k++) {
                                Tag child = new Tag();
                                JSONObject item = children.getJSONObject(k);
                                child.id = item.getIntValue("id");
                                child.type = item.getIntValue("type");
                                child.name = item.getString("name");
                                list.add(child);
                            }
                            tag.childs = list;
                        }
                        tags.add(tag);
                    }
                } else {
                    // The object form needs "allJobCategories". Here the tags carry parentId
                    // instead of type, and the children come from "tagTypeList".
                    JSONArray array = ((JSONObject) j).getJSONArray("allJobCategories");
                    for (int i = 0; i < array.size(); i++) {
                        Tag tag = new Tag();
                        JSONObject object = array.getJSONObject(i);
                        tag.id = object.getIntValue("id");
                        tag.parentId = object.getIntValue("parentId");
                        tag.name = object.getString("name");
                        JSONArray children = object.getJSONArray("tagTypeList");
                        if (children != null) {
                            List<Tag> list = new ArrayList<Tag>();
                            for (int k = 0; k < children.size(); k++) {
                                Tag child = new Tag();
                                JSONObject item = children.getJSONObject(k);
                                child.id = item.getIntValue("id");
                                child.parentId = item.getIntValue("parentId");
                                child.name = item.getString("name");
                                list.add(child);
                            }
                            tag.childs = list;
                        }
                        tags.add(tag);
                    }
                }
            }
        }
    }

    /**
     * Has no public fields. It copies the role and the notification and visibility settings into
     * the shared SysSetting and saves it.
     */
    public static class SysSettingsResp extends SimpleResp {

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject obj = (JSONObject) j;
            SysSetting setting = SysSetting.getSetting();
            setting.role = obj.getIntValue("currentRole");
            // Each flag is true only when its value equals 1.
            setting.pushMsgOn = obj.getIntValue("pushSystemMsg") == 1;
            setting.groupChatMsgOn = obj.getIntValue("pushGroupChatMsg") == 1;
            setting.resumeAllowsCompnay = obj.getIntValue("accessResumeEnterprise") == 1;
            setting.resumeAllowsFriends = obj.getIntValue("accessResumeFriend") == 1;
            setting.resumeAllowsStrangers = obj.getIntValue("accessResumeAnonymous") == 1;
            setting.jobAllowsCompnay = obj.getIntValue("accessJobEnterprise") == 1;
            setting.jobAllowsFriends = obj.getIntValue("accessJobFriend") == 1;
            setting.jobAllowsStrangers = obj.getIntValue("accessJobAnonymous") == 1;

            setting.save();
        }
    }

    /**
     * Parses job groups and jobs into one mixed list for a single screen.
     */
    public static class JobGroupListResp extends SimpleResp {

        public int groupNumber;
        /**
         * Holds the JobGroup entries first and the NetPartTimeJob entries after them.
         */
        public List<Object> objectList;

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            if (j != null) {
                objectList = new ArrayList<Object>();
                JSONObject object = (JSONObject) j;
                objectList.addAll(Jser.parseJsonArray(object.getString("groupList"), JobGroup.class));
                // groupNumber is taken before any job is added, so positions below it are groups
                // and the rest are jobs. For example, 2 groups and 3 jobs give groupNumber 2 and
                // five entries.
                groupNumber = objectList.size();

                JSONObject item;
                JSONArray array = object.getJSONArray("jobList");
                NetPartTimeJob job;
                // The body must contain "jobList", because the loop calls size() on it.
                for (int i = 0; i < array.size(); i++) {
                    item = array.getJSONObject(i);
                    job = new NetPartTimeJob();
                    job.setCreateTime(item.getLongValue("createTime"));
                    job.setUpdateTime(item.getLongValue("updateTime"));
                    job.publishTime = item.getLongValue("publishTime");
                    job.setStatus(item.getIntValue("status"));

                    job.setJobId(item.getLongValue("id"));
                    job.setTop(item.getIntValue("istop") == 1);
                    job.setIsNew(item.getIntValue("redPointFlag") == 1);
                    job.setTitle(item.getString("title"));
                    job.setDesc(item.getString("content"));
                    job.setApplied(item.getBooleanValue("applied"));
                    String descTagsText = item.getString("contentTag");
                    job.setDescTag(descTagsText);
                    job.setContentTagId(item.getString("contentTagId"));
                    String typesText = item.getString("workType");
                    job.setWorkTypeId(item.getString("workTypeId"));
                    job.setWorkTypeStr(typesText);
                    job.setType(item.getString("typeName"));
                    job.setTypeId(item.getString("type"));
                    job.setSallary(item.getDoubleValue("salary"));
                    job.setWorkTimeLong(item.getLongValue("startTime"));
                    // The start time is kept both as a long and as yyyy-MM-dd HH:mm text.
                    job.setWorkTime(AppUtils.formatTime(job.getWorkTimeLong(), "yyyy-MM-dd HH:mm"));

                    job.setContactPhone(item.getString("contactMobile"));
                    job.setContact(item.getString("contactPeople"));
                    job.setContactEmail(item.getString("email"));

                    job.setNeedPersons(item.getIntValue("number"));
                    job.setJoinedPersons(item.getIntValue("participantNumber"));
                    job.setEnrollPersons(item.getIntValue("applyNumber"));

                    job.setAction(item.getString("action"));

                    job.setSystemUid(item.getLongValue("systemUid"));
                    job.setTaskId(item.getLongValue("taskId"));
                    job.setPhase(item.getIntValue("phase"));
                    job.setActionStr(item.getString("actionDescription"));
                    job.operateAction = item.getString("operateAction");
                    job.labelType = item.getIntValue("labelType");
                    job.depositId = item.getLongValue("depositId");
                    String depositStr = item.getString("deposit");
                    // The deposit arrives as text. Empty or missing gives 0; otherwise it is
                    // parsed as a float, so "50.5" gives 50.5.
                    job.deposit = TextUtils.isEmpty(depositStr) ? 0 : Float.parseFloat(depositStr);

                    JSONArray addressArray = item.getJSONArray("addressList");
                    if (addressArray != null) {
                        job.setLocAddressListText(addressArray.toJSONString());

                        // Only the first address sets the location text, coordinates and detail.
                        // The whole array is kept as text.
                        if (addressArray.size() > 0) {
                            JSONObject adObj = addressArray.getJSONObject(0);
                            job.setLocation(adObj.getString("address"));
                            job.setLongitude(adObj.getDoubleValue("addressLon"));
                            job.setLatitude(adObj.getDoubleValue("addressLat"));
                            job.setDetailAddress(adObj.getString("addressDetail"));
                        }
                    }
                    job.setJobStatus(item.getString("jobStatus"));
                    String photos = item.getString("images");
                    job.setPhotosText(item.getString("images"));
                    // hide is 0 when empty or missing, and its int value otherwise.
                    job.setHide(TextUtils.isEmpty(item.getString("hide")) ? 0 : item.getIntValue("hide"));

                    job.setGender(item.getIntValue("gender"));
                    job.setApproveApply(item.getIntValue("approveApply"));
                    job.setMinAge(item.getIntValue("minAge"));
                    job.setMaxAge(item.getIntValue("maxAge"));
                    job.setIdentity(item.getString("identity"));

                    // Photos, descriptive tags and work types are comma-separated lists. Each one
                    // is only split when non-empty, so "a,b" gives ["a","b"].
                    if (!TextUtils.isEmpty(photos)) {
                        String[] photoList = photos.split("\\,");
                        job.photoList = new ArrayList<String>(Arrays.asList(photoList));
                    }
                    if (!TextUtils.isEmpty(descTagsText)) {
                        String[] descTagList = descTagsText.split("\\,");

                        job.descTagList = new ArrayList<String>(Arrays.asList(descTagList));
                    }
                    if (!TextUtils.isEmpty(typesText)) {
                        String[] typeList = typesText.split("\\,");
                        job.typeTagList = new ArrayList<String>(Arrays.asList(typeList));
                    }
                    JSONObject u = item.getJSONObject("user");

                    // Every job gets a User, which is empty when the entry has no "user" object.
                    User user = new User();
                    job.user = user;
                    if (u != null){
                        user.fullName = u.getString("fullName");
                        user.avatar = u.getString("avatar");
                        user.uid = u.getLong("systemUid");
                    }

                    objectList.add(job);
                }
            }
        }
    }

    /**
     * Reads the number of expired messages. It skips the base paging parse and stays 0 for a null
     * body.
     */
    public static class ExpireMsgNumberResp extends SimpleResp {

        public int expireMsgNumber;

        @Override
        protected void parseBody(JSON j) {
            if (j != null) {
                JSONObject object = (JSONObject) j;
                expireMsgNumber = object.getIntValue("msgNumber");

            }
        }
    }

    /**
     * Parses report records from a bare array, each with a status and a formatted time.
     */
    public static class ReportRecordListResp extends SimpleResp {

        public List<ReportRecord> records;

        @Override
        protected void parseBody(JSON j) {
            if (j != null) {
                records = new ArrayList<ReportRecord>();
                JSONArray array = (JSONArray) j;

                JSONObject obj;
                for (int i = 0; i < array.size(); i++) {
                    ReportRecord record = new ReportRecord();
                    obj = array.getJSONObject(i);
                    record.status = obj.getString("status");
                    record.time = DisplayUtils.formatTimestamp(obj.getLongValue("createTime"));

                    records.add(record);
                }
            }
        }
    }

    /**
     * Parses favourites from a bare array, each with an id, text, image URL and creation time.
     */
    public static class FavResp extends SimpleResp {

        public List<FavoriteItem> favoriteItems;

        @Override
        protected void parseBody(JSON j) {
            if (j != null) {
                JSONArray array = (JSONArray) j;
                favoriteItems = new ArrayList<FavoriteItem>();

                JSONObject obj;
                for (int i = 0; i < array.size(); i++) {

                    obj = array.getJSONObject(i);
                    FavoriteItem item = new FavoriteItem();
                    item.setId(obj.getLongValue("id"));
                    item.setText(obj.getString("content"));
                    item.setImages(obj.getString("imageUrl"));
                    item.setTime(obj.getLongValue("createTime"));

                    favoriteItems.add(item);
                }
            }
        }
    }

    /**
     * Binds the whole array to LeaveMsg objects through Jser, after turning it back into text.
     */
    public static class LeaveMsgListResp extends SimpleResp {

        public List<LeaveMsg> leaveMsgList;

        @Override
        protected void parseBody(JSON j) {
            if (j != null) {
                JSONArray array = (JSONArray) j;
                leaveMsgList = Jser.parseJsonArray(array.toJSONString(), LeaveMsg.class);

            }
        }
    }

    /**
     * Reads how many seconds to wait before another captcha can be requested. The body must be a
     * non-null object, and the base parse is skipped.
     */
    public static class CaptchaResp extends SimpleResp {
        public int seconds;

        @Override
        protected void parseBody(JSON j) {
            JSONObject object = (JSONObject) j;

            seconds = object.getIntValue("resendInterval");
        }
    }

    /**
     * Reads update information. code comes from the outer object, and the rest from its
     * "currentVer" child, which must exist.
     */
    public static class UpdateVersionResp extends SimpleResp {
        public VersionInfo info;

        @Override
        protected void parseBody(JSON j) {

            if (j != null) {
                info = new VersionInfo();
                JSONObject object = (JSONObject) j;
                info.code = object.getIntValue("code");
                // object is reassigned here, so every read below this point comes from
                // "currentVer".
                object = object.getJSONObject("currentVer");
                info.description = object.getString("description");
                info.fullVer = object.getString("fullVer");
                info.appName = object.getString("appName");

            }
        }
    }

    /**
     * Stores the login result in the shared User: token, role, chat credentials, then either the
     * company or the person profile. It then saves the User and records its uid as the current
     * one.
     */
    public static class LoginResp extends SimpleResp {

        @Override
        protected void parseBody(JSON j) {
            super.parseBody(j);
            JSONObject object = (JSONObject) j;
            JSONObject userPre = object.getJSONObject("userPre");
            JSONObject userObj = object.getJSONObject("user");
            JSONObject tokenObj = object.getJSONObject("token");
            // user is the object returned by User.getUser(), so these fields are written into the
            // state the rest of the app reads.
            User user = User.getUser();
            // The body must contain "userPre" and "token" objects, because they are read outside
            // the try below.
            user.token = tokenObj.getString("token");
            user.role = userPre.getIntValue("currentRole");
            user.hasSetTransactionPwd = object.getIntValue("isSetTransPWD") == 1;
            user.chatAcc = object.getString("chatUserAccount");
            user.chatSig = object.getString("chatUserSig");
            user.chatAppId = object.getString("chatAppId");
            user.chatAccountType = object.getString("chatAccountType");
            try {
                // A missing birthday is treated as 0L before it is formatted as yyyy-MM-dd.
                user.birthday = DisplayUtils.formatDate(userObj.getLong("birthday") == null ? 0L
                        : userObj.getLong("birthday").longValue(), "yyyy-MM-dd");
                // The branch is chosen by user.isCompnay(), which is called after role has been
                // set from userPre.
                if (user.isCompnay()) {
                    JSONObject enterprise = object.getJSONObject("enterprise");
                    if (enterprise != null) {
                        user.hasAuthorized = enterprise.getString("authenticationStatus");
                        user.hasBindedCard = enterprise.getIntValue("isBankCardBound") == 1;
                        user.hasCompleteInfo = enterprise.getIntValue("isCompleted") == 1;
                        user.username = enterprise.getString("name");
                        user.avatar = enterprise.getString("logo");
                        user.gender = enterprise.getString("gender");
                        user.uid = enterprise.getLongValue("systemUid");
                        user.authedName = enterprise.getString("authedName");
                        user.isOnline = enterprise.getBooleanValue("online");
                    }
                } else {
                    JSONObject person = object.getJSONObject("person");
                    if (person != null) {
                        user.hasAuthorized = person.getString("authenticationStatus");
                        user.hasBindedCard = person.getIntValue("isBankCardBound") == 1;
                        user.hasCompleteInfo = person.getIntValue("isCompleted") == 1;
                        user.resumeProgress = person.getIntValue("resumeProgress");
                        user.username = person.getString("name");
                        user.nickname = person.getString("nickName");
                        user.avatar = person.getString("avatar");
                        user.gender = person.getString("gender");
                        user.uid = person.getLongValue("systemUid");
                        user.isOnline = person.getBoolean("online");
                        user.authedName = person.getString("authedName");
                        user.identity = person.getString("identity");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The current uid is stored from user.uid, which keeps its previous value if no person
            // or enterprise object came back.
            user.saveCurUid(user.uid);
            user.save();
        }
    }

    /**
     * Shared mapper from a job JSON object to a NetPartTimeJob, used by the job detail,
     * related-job and job list parsers. It returns null for a null argument; any other argument
     * must be a JSONObject. Text fields that hold numbers (deposit, depositId and hide) are parsed
     * explicitly, with empty meaning 0, and comma-separated fields become string lists.
     */
    public static NetPartTimeJob parseJobJason(JSON j){
        if(j==null) return null;
        JSONObject object = (JSONObject) j;
        NetPartTimeJob job = new NetPartTimeJob();
        // Both flags are true only when their values equal 1.
        job.setTop(object.getIntValue("istop") == 1);
        job.setIsNew(object.getIntValue("redPointFlag") == 1);
        job.setActionStr(object.getString("actionDescription"));

        job.setTaskId(object.getLongValue("taskId"));
        job.setPhase(object.getIntValue("phase"));
        job.operateAction = object.getString("operateAction");
        job.labelType = object.getIntValue("labelType");
        job.closeType = object.getIntValue("closeType");
        job.highLight = object.getIntValue("highLight");

        job.groupName = object.getString("groupName");
        job.groupNo = object.getString("groupNo");

        job.setUpdateTime(object.getLongValue("updateTime"));
        job.setCreateTime(object.getLongValue("createTime"));
        job.setJobId(object.getLongValue("id"));
        job.setTitle(object.getString("title"));
        job.setDesc(object.getString("content"));
        String contentTag = object.getString("contentTag");
        job.setDescTag(contentTag);
        String workTypeStr = object.getString("workType");
        job.setWorkTypeId(object.getString("workTypeId"));
        job.setWorkTypeStr(workTypeStr);
        job.setType(object.getString("typeName"));
        job.setTypeId(object.getString("type"));
        // additionalJobId is 0 when absent.
        job.additionalJobId = object.getLongValue("additionalJobId");

        try{
            job.setSallary(object.getDoubleValue("salary"));
        }catch (Exception e){
            job.setSallary(object.getDoubleValue("salary"));
        }
        job.setWorkTimeLong(object.getLongValue("startTime"));
        // The start time is kept both as a long and as yyyy-MM-dd HH:mm text.
        job.setWorkTime(AppUtils.formatTime(job.getWorkTimeLong(), "yyyy-MM-dd HH:mm"));

        job.setContactPhone(object.getString("contactMobile"));
        job.setContact(object.getString("contactPeople"));
        job.setContactEmail(object.getString("email"));

        String depositStr = object.getString("deposit");
        // The deposit arrives as text. Empty or missing gives 0; otherwise it is parsed as a
        // float.
        job.deposit = TextUtils.isEmpty(depositStr) ? 0 : Float.parseFloat(depositStr);

        String depositId = object.getString("depositId");
        // depositId arrives as text. Empty or missing gives 0; otherwise it is parsed as a long,
        // so "42" gives 42.
        job.depositId = TextUtils.isEmpty(depositId) ? 0 : Long.parseLong(depositId);

        job.setNeedPersons(object.getIntValue("number"));

        job.role = object.getIntValue("currentRole");

        job.setSystemUid(object.getLongValue("systemUid"));
        job.setSelfPublish(object.getBooleanValue("selfPublish"));
        job.setApplied(object.getBooleanValue("applied"));
        job.setStatus(object.getIntValue("status"));

        job.setEnrollPersons(object.getIntValue("applyNumber"));
        job.setSignUpNumber(object.getIntValue("signUpNumber"));
        job.setJoinedPersons(object.getIntValue("participantNumber"));
        // Applications are open only when openApply equals 1.
        job.setOpenApply(1 == object.getIntValue("openApply"));
        job.setJobFAQNumber(object.getIntValue("jobFAQNumber"));

        JSONArray array = object.getJSONArray("addressList");
        // Only the first address sets the location text, coordinates and detail. The whole array
        // is kept as text in LocAddressListText.
        if (array != null && array.size() > 0){
            job.setLocAddressListText(array.toJSONString());
            JSONObject item = array.getJSONObject(0);
            job.setLocation(item.getString("address"));

            try {
                job.setLongitude(item.getDoubleValue("addressLon"));
                job.setLatitude(item.getDoubleValue("addressLat"));
            }catch (Exception e){
                job.setLongitude(item.getDoubleValue("addressLon"));
                job.setLatitude(item.getDoubleValue("addressLat"));
            }
            job.setDetailAddress(item.getString("addressDetail"));
        }

        job.setJobStatus(object.getString("jobStatus"));
        String photos = object.getString("images");
        job.setPhotosText(object.getString("images"));
        String hide = object.getString("hide");
        // hide is parsed from its text; empty or missing gives 0.
        job.setHide(TextUtils.isEmpty(hide) ? 0 : Integer.parseInt(hide));

        // Photos, content tags and work types are comma-separated lists, each split only when
        // non-empty. For example, "a,b,c" gives three entries.
        if (!TextUtils.isEmpty(photos)) {
            String[] photoList = photos.split("\\,");
            job.photoList = new ArrayList<String>(Arrays.asList(photoList));
        }
        if (!TextUtils.isEmpty(contentTag)) {
            String[] descTagList = contentTag.split("\\,");
            job.descTagList = new ArrayList<String>(Arrays.asList(descTagList));
        }
        if (!TextUtils.isEmpty(workTypeStr)) {
            String[] workTypeList = workTypeStr.split("\\,");
            job.typeTagList = new ArrayList<String>(Arrays.asList(workTypeList));
        }
        // "signUpImage" and "faqResult" are read as text, and Jser parses them into a list of
        // strings and a list of FAQ objects.
        job.enrolledList = Jser.parseJsonArray(object.getString("signUpImage"),String.class);
        job.readCount = object.getIntValue("readCount");
        job.likeCount = object.getIntValue("clickLikeCount");
        job.publishTime = object.getLongValue("publishTime");
        // isClickedLike holds the raw "clickCheck" number.
        job.isClickedLike = object.getIntValue("clickCheck");

        job.FAQList = Jser.parseJsonArray(object.getString("faqResult"),FAQ.class);

        job.setGender(object.getIntValue("gender"));
        job.setApproveApply(object.getIntValue("approveApply"));
        job.setMinAge(object.getIntValue("minAge"));
        job.setMaxAge(object.getIntValue("maxAge"));
        job.setIdentity(object.getString("identity"));

        return job;
    }

    /**
     * Base of every parser here. It reads paging data and handles the session error code;
     * subclasses call super.parseBody first when they want paging data.
     */
    public static class SimpleResp extends JSHttp.ApiResponse implements Serializable {

        /**
         * Defaults to true, so a response without a "page" object, or a parser that skips this
         * method, reads as the last page.
         */
        public boolean isLastPage = true;
        public int totalRow;
        public int totalPage;

        @Override
        protected void parseBody(JSON j) {
            // Only object bodies can carry paging data. Array bodies pass straight through, and
            // any parsing error is printed and ignored.
            try {
                if (j instanceof JSONObject) {
                    JSONObject object = (JSONObject) j;
                    object = object.getJSONObject("page");
                    if (object != null) {
                        isLastPage = object.getBooleanValue("lastPage");

                        totalRow = object.getIntValue("totalRow");
                        totalPage = object.getIntValue("totalPage");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(int code, String message) {
            // Only this code is handled here; other codes do nothing in this method.
            if (code == 100001) {
                try{
                    // 清空个人数据
                    User.logout();
                    // 发送广播
                    Intent intent = new Intent("ACTION_USER_STATE_INVALID");
                    // The broadcast is sent after the local user data has been cleared, so
                    // anything receiving it sees the logged-out state.
                    App.getInstance().sendBroadcast(intent);
                }catch (Exception e){
                    // If logging out or broadcasting fails, a warning is logged and the error goes
                    // no further.
                    Log.w("","获取当前activity,弹出登录失效对话框失败！！！");
                }
            }
        }
    }

}
