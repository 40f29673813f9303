/*
 * Declares an abstract stream fragment type over BaseStreamCameraFragment.
 */
package com.galvinix.gatewaymobile.ip_camera

abstract class StreamCameraFragment : BaseStreamCameraFragment()
