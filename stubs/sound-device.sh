#!/bin/sh
# Stand-in for a sound card: PulseAudio with a null sink, made ALSA's default device,
# so that sox's play and Java Sound really play (at real speed) into nothing.
printf 'pcm.!default pulse\nctl.!default pulse\n' > ~/.asoundrc
pulseaudio --start --exit-idle-time=-1 -n -L module-null-sink -L module-native-protocol-unix
