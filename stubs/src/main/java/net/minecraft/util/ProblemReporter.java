// Stand-in of the server's ProblemReporter; the stand-in's saved data reports no problems.
package net.minecraft.util;

public interface ProblemReporter {

    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
