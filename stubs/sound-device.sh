#!/bin/sh
# Stand-in for a sound card: PulseAudio with a null sink as ALSA's default device, so sound plays into nothing.
printf 'pcm.!default pulse\nctl.!default pulse\n' > ~/.asoundrc
pulseaudio --start --exit-idle-time=-1 -n -L module-null-sink -L module-native-protocol-unix
