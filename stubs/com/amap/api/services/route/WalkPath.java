// Stand-in for the AMap search SDK's WalkPath: a walking route as its steps.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkPath {

    private List<WalkStep> steps = new ArrayList<WalkStep>();

    public List<WalkStep> getSteps() {
        return steps;
    }

    public void setSteps(List<WalkStep> steps) {
        this.steps = steps;
    }
}
