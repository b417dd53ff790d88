// Stand-in for AutoConfig's ConfigData: the marker interface of a config class.
package me.shedaniel.autoconfig;

public interface ConfigData {
}
