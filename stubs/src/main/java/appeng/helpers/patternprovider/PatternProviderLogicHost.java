// Stand-in for AE2's PatternProviderLogicHost (AE2 is not served by any registry).
package appeng.helpers.patternprovider;

public interface PatternProviderLogicHost {
    PatternProviderLogic getLogic();
}
