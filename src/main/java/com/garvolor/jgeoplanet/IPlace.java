package com.garvolor.jgeoplanet;

/**
 * A Place on Earth (OR an aggregate of Places).
 */
public interface IPlace {

}
