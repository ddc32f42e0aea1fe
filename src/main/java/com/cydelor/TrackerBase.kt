/*
 * Declares TrackerBase, an interface with no members of its own.
 */
package com.cydelor

interface TrackerBase
