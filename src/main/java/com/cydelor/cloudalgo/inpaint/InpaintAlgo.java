/*
 * Empty marker interface with no members, which inpainting algorithm types can implement.
 */
package com.cydelor.cloudalgo.inpaint;

public interface InpaintAlgo {
}
