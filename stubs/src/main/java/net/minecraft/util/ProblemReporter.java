// Stand-in of the host (Minecraft): where (de)serialisation problems go.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
