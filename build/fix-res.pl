#!/usr/bin/perl
# Rewrites an unpacked AAR's res/ in place so that Debian's aapt (v1, API 29) links it.
# usage: fix-res.pl FW-ATTRS-FILE RES-DIR
use strict; use warnings; use File::Find; use File::Path qw(rmtree);
my ($attrs, $res) = @ARGV;
open my $fh, '<', $attrs or die $!; my %fw = map { chomp; ($_ => 1) } <$fh>; close $fh;
opendir my $dh, $res or die $!;
for my $d (readdir $dh) {   # resources for API 30+ reference what API 29 lacks
  rmtree("$res/$d") if $d =~ /-v(\d+)(-|$)/ && $1 > 29;
}
closedir $dh;
my (@files, %macro);
find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
for my $f (@files) {
  next unless $f =~ m{/values[^/]*/};
  open my $in, '<', $f or die $!; local $/; my $x = <$in>; close $in;
  while ($x =~ m{<macro name="([^"]+)">(.*?)</macro>}sg) { $macro{$1} = $2 }
}
for my $f (@files) {
  open my $in, '<', $f or die $!; local $/; my $x = <$in>; close $in; my $o = $x;
  my $values = $f =~ m{/values[^/]*/};
  $x =~ s{\s*<macro name="[^"]+">.*?</macro>}{}sg;
  $x =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge;
  if ($values) {
    $x =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    $x =~ s{<id name="([^"]+)">\s*</id>}{<item type="id" name="$1"/>}g;
    $x =~ s{<attr (?:format="[^"]*" )?name="android:(\w+)"(?: format="[^"]*")?\s*/>}{
      $fw{$1} ? "<attr name=\"android:$1\"/>" : "<attr name=\"android_$1\" format=\"float|reference|color|dimension|boolean|integer|string|enum\"/>"}ge;
    $x =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
    $x =~ s{\s*<item name="android:(\w+)"[^>]*>[^<]*</item>}{$fw{$1} ? $& : ''}ge;
  } else {
    $x =~ s{"\@id/}{"\@+id/}g;
    $x =~ s{\s+android:(\w+)="[^"]*"}{$fw{$1} ? $& : ''}ge;
  }
  if ($x ne $o) { open my $out, '>', $f or die $!; print $out $x; close $out }
}
