/*
 * Maps the container packages payload: each field holds a Value for one feature, found by its
 * field name or, for hyphenated keys, by Gson's @SerializedName. Each getter wraps its field in a
 * new Optional so callers test for presence. The Package enum lists the same 21 features, one per
 * field, but its string names differ from the payload keys in places.
 */
package com.fennenor.app.api.model;

import com.fennenor.app.rest.dto.ValuesResponseDTO.Value;
import com.fennenor.app.util.Optional;
import com.google.gson.annotations.SerializedName;

public class Packages {

    /**
     * Java names cannot hold a hyphen, so Gson is told to read the board-games key into this
     * field; task-list and my-career below work the same way.
     */
    @SerializedName("board-games")
    private Value boardGames;

    private Value exchange;

    private Value gamelet;

    private Value goals;

    private Value contribute;

    private Value home;

    @SerializedName("task-list")
    private Value taskList;

    private Value feedback;

    private Value hotornot;

    private Value notifications;

    @SerializedName("my-career")
    private Value myCareer;

    private Value missions;

    private Value recognition;

    private Value learn;

    private Value lean;

    private Value competitions;

    private Value users;

    private Value thermometer;

    private Value contests;

    private Value innovation;

    private Value evaluation;


    /**
     * Each call builds a fresh Optional around the current field value.
     */
    public Optional<Value> getGoals() {
        return new Optional<>(goals);
    }

    public Optional<Value> getContribute() {
        return new Optional<>(contribute);
    }

    public Optional<Value> getBoardGames() {
        return new Optional<>(boardGames);
    }

    public Optional<Value> getExchange() {
        return new Optional<>(exchange);
    }

    public Optional<Value> getGamelet() {
        return new Optional<>(gamelet);
    }

    public Optional<Value> getHome() {
        return new Optional<>(home);
    }

    public Optional<Value> getTaskList() {
        return new Optional<>(taskList);
    }

    public Optional<Value> getFeedback() {
        return new Optional<>(feedback);
    }

    public Optional<Value> getHotOrNot() {
        return new Optional<>(hotornot);
    }

    public Optional<Value> getNotifications() {
        return new Optional<>(notifications);
    }

    public Optional<Value> getMyCareer() {
        return new Optional<>(myCareer);
    }

    public Optional<Value> getMissions() {
        return new Optional<>(missions);
    }

    public Optional<Value> getRecognition() {
        return new Optional<>(recognition);
    }

    public Optional<Value> getLean() {
        return new Optional<>(lean);
    }

    public Optional<Value> getInnovation() {
        return new Optional<>(innovation);
    }

    public Optional<Value> getEvaluation() {
        return new Optional<>(evaluation);
    }

    public Optional<Value> getLearn() {
        return new Optional<>(learn);
    }

    public Optional<Value> getCompetitions() {
        return new Optional<>(competitions);
    }

    public Optional<Value> getContests() {
        return new Optional<>(contests);
    }

    public Optional<Value> getUsers() {
        return new Optional<>(users);
    }

    public Optional<Value> getThermometer() {
        return new Optional<>(thermometer);
    }

    /**
     * Enum names don't follow the payload keys: BoardGames is board_games here but board-games in
     * the payload, and TaskList is tasks rather than task-list.
     */
    public enum Package {
        BoardGames("board_games"),
        Contribute("contribute"),
        Competitions("competitions"),
        Contests("contests"),
        Evaluation("evaluation"),
        Exchange("exchange"),
        Gamelet("gamelet"),
        Goals("goals"),
        Home("home"),
        HotOrNot("hotornot"),
        Innovation("innovation"),
        Learn("learn"),
        Lean("lean"),
        Missions("missions"),
        MyCareer("my_career"),
        Notifications("notifications"),
        Recognition("recognition"),
        Thermometer("thermometer"),
        Users("users"),
        TaskList("tasks"),
        Feedback("feedback");


        /**
         * Reading .name gives the constructor string, e.g. "tasks" for TaskList, whereas the
         * inherited name() gives "TaskList".
         */
        public String name;

        Package(String name) {
            this.name = name;
        }

    }
}
