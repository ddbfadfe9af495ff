/*
 * Holds one branch entry that is built only through the constructor and never changed afterwards.
 * The getters expose the id, the branch name and the city.
 */
package siddharth.com.schooldriverapp.model.app_model;

/**
 * One entry of the backend's "branch" list.
 */
public class ResponseBranchData {

    private String id;
    private String branch_name;
    private String city;
    private String state;
    private String country;

    /**
     * Arguments are positional Strings (id, name, city, state, country) and are stored as given,
     * nulls included.
     */
    public ResponseBranchData(String id, String branch_name, String city, String state, String country) {
        this.id = id;
        this.branch_name = branch_name;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public String getCity() {
        return city;
    }
}
